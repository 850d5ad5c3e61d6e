/*
 * Turns a five-channel bulb's status properties into UI flows, and UI actions into command
 * parameter maps. Each flow getter observes properties through getPropertyFlow, which returns null
 * while the device is offline, so getters return null or substitute a fallback flow. The command
 * builders read current status synchronously, or read white presets from FiveColorBulbRepository,
 * and return string-valued channel maps. channel0/channel1 carry white current and
 * channel2–channel4 carry RGB. Both white channels at zero means RGB mode. Brightness and channel
 * current convert through the linear mapping defined by the companion constants.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.LightTemperatureTypeFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.five_color_bulb.FiveColorBulbRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlin.math.roundToInt

/**
 * 对应UIID 22的操作
 *
 *      "action": "update" ,
 *      "deviceid": "",
 *      "apikey": "",
 *      "params": {
 *          "channel0": "100",
 *          "channel1": "100"",
 *          "channel2": "100",
 *          "channel3": "100",
 *          "channel4": "100",
 *          "state": "off",
 *          "type":"middle"
 *      }
 *
 *  * LED的颜色状态：
 *      说明：灯光根据不同的type传不同 色温channel0和channel1电流 根据当前色温对应的电流表确定具体的光照强度
 *      type :  颜色包括 middle warm cold  multi multi下 channel0 channel1都为0
 *
 *
 */
class UIID22Protocol: BaseProtocol(), SwitchFunction, LightTemperatureTypeFunction, BrightFunction,
    RGBColorLightFunction, MultiTypeLightFunction, ColorTemperatureFunction {

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any>? {
       return getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = STATE_KET) as? Flow<Any>
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        // Any status other than exactly "on", including a missing value, produces "on", so an
        // unknown state toggles to on.
        val value = if (DeviceStatusManager.getStatusProperty(thingID, STATE_KET) == "on")  "off"  else  "on"
        return mapOf(
            STATE_KET to value
        )
    }

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
       // transformLatest cancels the previous channel subscription whenever type changes, so
       // brightness always follows the channel that matches the current type. Multi or unknown
       // types emit a single null instead of a brightness.
       return getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = TYPE_KEY
        )?.transformLatest { type ->
            val typeStr = (type as? String) ?: "middle"
            val channelKey = when (typeStr) {
                "middle","cold" -> "channel0"
                "warm" -> "channel1"
                "multi" -> null
                else -> null
            }
            val flow = channelKey?.let {
            getPropertyFlow(
                onlineStatus = onlineStatus,
                thingID = thingID,
                key = channelKey
            )?.map { channelValue ->
                val s = (channelValue as? String)
                // Channel values that are not strings emit null rather than a fallback brightness.
                if (s != null) {
                    channelTransformBright(s)
                } else null
            }
             ?: flowOf(null) }
               ?: flowOf(null)
            // 将这个内部 Flow 的所有值，转发给外部 collect
            emitAll(flow)
        }
    }

    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> {
        // bright must be a Number or the cast throws. Example: bright 50 gives 50*2.3+25 = 140.
        // Middle sends "140" on both channels, cold sends channel0 "140" and channel1 "0", warm is
        // the mirror of cold, and multi or unknown types send both "0".
        val type = (DeviceStatusManager.getStatusProperty(thingID, TYPE_KEY) as? String) ?: "middle"
        val channelValue = brightTransformChannel((bright as Number).toInt()).toString()
        val (channel0, channel1) = when (type) {
            "middle" -> channelValue to channelValue
            "cold" -> channelValue to "0"
            "warm" -> "0" to channelValue
            "multi" -> "0" to "0"
            else -> "0" to "0"
        }
        return mapOf(
            "channel0" to channel0,
            "channel1" to channel1
        )
    }

    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>> {
        val rSource = getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = "channel2"
        ) ?: flowOf("0")
        val gSource = getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = "channel3"
        ) ?: flowOf("0")

        val bSource = getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = "channel4"
        ) ?: flowOf("0")
        // combine emits only after all three sources have produced a value; offline sources fall
        // back to "0". A non-numeric string in any channel makes toInt throw.
        return combine(rSource, gSource, bSource) { r, g, b ->
            mapOf(
                "r" to (r as? String ?: "0").toInt(),
                "g" to (g as? String ?: "0").toInt(),
                "b" to (b as? String ?: "0").toInt(),
            )
        }
    }

    /**
     * Zeroing channel0 and channel1 is what getLightTypeFlow reads as RGB mode.
     */
    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any> {
        return mapOf(
            "channel0" to "0",
            "channel1" to "0",
            "channel2" to rgb["r"].toString(),
            "channel3" to rgb["g"].toString(),
            "channel4" to rgb["b"].toString()
        )
    }

    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType> {
        val channel0Source = getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = "channel0"
        ) ?: flowOf("0")
        val channel1Source = getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = "channel1"
        ) ?: flowOf("0")
        // The values are compared by equality with the string "0", so a null or any other
        // representation counts as LightTempType.
        return combine(channel0Source, channel1Source) { c0, c1 ->
            if (c0 == "0" && c1 == "0") LightType.RGB else LightType.LightTempType
        }
    }

    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.LightTempType, LightType.RGB)
    }

    override fun getLightTemperatureTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any>? {
        return getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = TYPE_KEY
        )?.map {
            // 如果当前 type 不是字符串，默认使用 middle
         it as? String ?: "middle"
        }
    }

    override fun getLightTemperatureTypeParams(
        thingID: String,
        type: String
    ): Map<String, Any> {
        // Channel values come from the stored preset for this type. When no preset is found, an
        // empty map is returned and the caller gets no parameters to send.
        val whiteColorStatus = FiveColorBulbRepository.getWhiteColorStatus(thingID, type)
        return if (whiteColorStatus != null) {
            mapOf(
                "type" to type,
                "channel0" to whiteColorStatus["channel0"].toString(),
                "channel1" to whiteColorStatus["channel1"].toString()
            )
        }else{
            emptyMap()
        }
    }

    override fun getPropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String,
    ): Flow<*>? {
        // Offline yields null; every other status observes the live property.
        return when(onlineStatus){
            DeviceStatusManager.OnlineStatus.Offline -> null
            else -> DeviceStatusManager.observeStatusProperty(thingID, key)
        }
    }

    /**
     * Inverse of brightTransformChannel. Example: "140" gives (140-25)/2.3 = 50. "0" gives -10.87,
     * which rounds to -11 and is clamped to 1. Unparseable input is logged and also returns 1, so
     * the result is never below 1.
     */
    internal fun channelTransformBright(value: String): Int{
        val double = value.toDoubleOrNull()
        if (double == null) {
            Logger.e(TAG, "灯光转换 double 后为null 原始值=$value")
            return 1
        }
        return ((double - DIFF_NUM)/ COLOR_RATE).roundToInt().let {
           if (it > 0) it else 1
        }
    }

    /**
     * Example: 100 gives 100*2.3+25 = 255, and 0 gives 25. The clamp to 1 only takes effect for
     * inputs below about -10.
     */
    private fun brightTransformChannel(double: Int): Int{
        return (double * COLOR_RATE + DIFF_NUM).roundToInt().let {
            if (it>0) it else 1
        }
    }

    override fun getCCTFlow(  onlineStatus: DeviceStatusManager.OnlineStatus,
                              thingID: String): Flow<Any>? {
        return getPropertyFlow(
            onlineStatus = onlineStatus,
            thingID = thingID,
            key = TYPE_KEY
        )?.map {
            // Colour temperature here comes only from type, never from channel values: warm maps
            // to 16, cold to 83, and middle or anything else to 50. While offline the flow emits a
            // constant 50.
            when(it) {
               "warm" -> 16
                "cold" -> 83
                else-> 50
            }
        } ?: flowOf(50)
    }

    override fun getChangeCCTParams(
        thingID: String,
        temperature: Any
    ): Map<String, Any> {
        val temp = (temperature as Number).toInt()
        // Values from 0 to 33 choose warm and 67 to 100 choose cold. Everything else is middle,
        // including 34 to 66 and out-of-range values such as -5 or 120. Example: 40 gives middle.
        // getChangeCCTFlow's 16 and 83 fall in warm and cold, and 50 falls in middle.
        val type: String = when (temp) {
            in 0..33 ->  "warm"
            in 67..100 ->  "cold"
            else -> "middle"
        }
        val whiteColorStatus = FiveColorBulbRepository.getWhiteColorStatus(thingID, type)
        return if (whiteColorStatus != null) {
            mapOf(
                "type" to type,
                "channel0" to whiteColorStatus["channel0"].toString(),
                "channel1" to whiteColorStatus["channel1"].toString()
            )
        }else{
            emptyMap()
        }
    }

    /**
     * COLOR_RATE and DIFF_NUM define the brightness↔channel mapping used in both directions.
     * STATE_KET and TYPE_KEY are the property keys read from DeviceStatusManager.
     */
    companion object {
        private const val COLOR_RATE = 2.3f
        private const val DIFF_NUM = 25
        private const val TAG = "UIID22Protocol"
        private const val STATE_KET = "state"
        private const val TYPE_KEY = "type"
    }
}
