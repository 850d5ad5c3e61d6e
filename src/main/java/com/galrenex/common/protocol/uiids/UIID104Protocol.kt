/*
 * Turns a light device's reported state into flows and command maps for its switch, brightness,
 * color temperature and RGB color. Current values come from DeviceStatusManager, from LAN status
 * or cloud status depending on the online status; any other status reads as null, so callers fall
 * back to defaults. The "ltype" property decides whether brightness lives inside the "white" map
 * or the "color" map, so brightness reads and writes first resolve the light type. Most change
 * methods return an "ltype" together with the whole nested parameter map, with the new value
 * merged into the current or default values.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

class UIID104Protocol : BaseProtocol(),
    SwitchFunction,
    BrightFunction,
    MultiTypeLightFunction,
    ColorTemperatureFunction,
    RGBColorLightFunction {

    // 色温的最大值
    override fun getCctMaxValue(): Int =
         255

    companion object {
        private const val SWITCH_KEY = "switch"
        private const val WHITE_KEY = "white"
        private const val COLOR_KEY = "color"
        private const val TAG = "UIID104Protocol"
    }

    /**
     * A new list is built on each access, in the order CCT then RGB.
     */
    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.CCT, LightType.RGB)
    }

    /**
     * 不同的在线状态获取属性值
     */
    private fun getProperty(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        propertyName: String
    ): Any? {
        // Only LanOnline and Online read a value; every other status yields null.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.getLanStatusProperty(thingID, propertyName)
            }

            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.getStatusProperty(thingID, propertyName)
            }

            else -> {
                null
            }
        }
    }

    /**
     * 根据 thingID 获取设备的在线状态
     */
    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus {
        // The status object is looked up first, and the online status is derived from it.
        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)
        val onlineStatus = DeviceStatusManager.getOnlineStatus(deviceStatus)

        return onlineStatus
    }

    /**
     * 获取当前开关值
     */
    private fun getSwitchValue(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): String? {
        return getProperty(onlineStatus, thingID, SWITCH_KEY) as? String
    }

    /**
     * 获取当前白光参数
     */
    @Suppress("UNCHECKED_CAST")
    private fun getWhiteParam(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Map<String, Any> {
        // The cast checks only that the value is a Map, not its key or value types. A missing or
        // non-map value becomes ct 0 and br 1.
        return (getProperty(onlineStatus, thingID, WHITE_KEY) as? Map<String, Any>) ?: mapOf("ct" to 0, "br" to 1)
    }

    /**
     * 获取当前彩灯参数
     */
    @Suppress("UNCHECKED_CAST")
    private fun getColorParam(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Map<String, Any> {
        // With no stored color, the default is full red, green and blue at br 1.
        return (getProperty(onlineStatus, thingID, COLOR_KEY) as? Map<String, Any>)
            ?: mapOf("r" to 255, "g" to 255, "b" to 255, "br" to 1)
    }

    /**
     * 设备的 ltype
     *  为 white  返回 LightType.CCT
     *  为 color  返回 LightType.RGB
     *
     */
    fun ltypeToLightType(ltype: String?): LightType? {
        // Only the exact strings map to a type; null or any other value gives null.
        return when (ltype) {
            "white" -> LightType.CCT
            "color" -> LightType.RGB
            else -> null
        }
    }

    private fun getLightType(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): LightType? {
        return ltypeToLightType(getProperty(onlineStatus, thingID, "ltype") as? String)
    }

    // ----------------------- Protocol 实现 -------------------------------------------

    /**
     * 获取当前灯的类型
     * 返回的 Flow 会接受到属性变更通知
     */
    @Suppress("UNCHECKED_CAST")
    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?> {
        // Non-string emissions are dropped. With no property flow, a single null is emitted.
        return getPropertyFlow(onlineStatus, thingID, "ltype")
            ?.filterIsInstance<String>()
            ?.map { ltypeToLightType(it) } ?: flowOf(null)
    }

    /**
     * Reads the stored parameters for the target mode so that switching keeps its last values,
     * e.g. switching to RGB with nothing stored sends color {r=255, g=255, b=255, br=1}.
     */
    override fun getChangeLightTypeParam(lightType: LightType, thingID: String): Map<String, Any?>? {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        return when (lightType) {
            LightType.CCT -> {
                mapOf(
                    "ltype" to "white",
                    WHITE_KEY to getWhiteParam(onlineStatus, thingID)
                )
            }

            LightType.RGB -> {
                mapOf(
                    "ltype" to "color",
                    COLOR_KEY to getColorParam(onlineStatus, thingID)
                )
            }

            else -> null
        }
    }

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String>? {
        // Returns null whenever getPropertyFlow does, and drops non-string values.
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY)
            ?.filterIsInstance<String>()
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        val switchValue = getSwitchValue(onlineStatus, thingID)

        // Any value other than exactly "on", including null when offline, toggles to "on".
        return if (switchValue == "on") {
            mapOf(SWITCH_KEY to "off")
        } else {
            mapOf(SWITCH_KEY to "on")
        }
    }

    /**
     * 获取亮度
     */
    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // 使用 transformLatest 监听类型切换，自动处理协程生命周期
        return getLightTypeFlow(onlineStatus, thingID)
            .distinctUntilChanged { it1: LightType?, it2: LightType? ->
                it1?.id == it2?.id
            }
            .transformLatest { lightType ->
                val subFlow = when (lightType) {
                    // transformLatest cancels the previous sub-flow when a new type arrives, and
                    // the id comparison above stops a repeated type from restarting it. Only the
                    // map that matches the current ltype feeds brightness. An unknown type maps to
                    // flowOf(null), which the filter below drops, so nothing is emitted until a
                    // known type arrives.
                    LightType.CCT -> getPropertyFlow(onlineStatus, thingID, WHITE_KEY)
                    LightType.RGB -> getPropertyFlow(onlineStatus, thingID, COLOR_KEY)
                    else -> null // 初始状态或未知类型
                } ?: flowOf(null)

                // Emits the "br" entry of each map, or null if the entry is absent, and suppresses
                // repeated values.
                emitAll(
                    subFlow
                        .filterIsInstance<Map<*, *>>()
                        .map { it["br"] }
                        .distinctUntilChanged()
                        .onEach { Log.d(TAG, "亮度变化 $it") }
                )
            }
    }

    /**
     * The synchronous counterpart of getBrightFlow. It returns null when the type is unknown or
     * the map is missing, with no defaults applied.
     */
    fun getBright(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Any? {
        // 获取当前类型然后获取属性值
        val lightType = getLightType(onlineStatus, thingID)
        val property = when (lightType) {
            LightType.CCT -> getProperty(onlineStatus, thingID, WHITE_KEY)
            LightType.RGB -> getProperty(onlineStatus, thingID, COLOR_KEY)
            else -> null
        } as? Map<*, *>
        return property?.get("br")
    }

    @Suppress("UNCHECKED_CAST")
    private fun withBrightness(
        base: Map<String, Any>,
        brightness: Any
    ): Map<String, Any> {
        // The plus operator replaces an existing br key, e.g. {ct=50, br=10} with 80 gives {ct=50,
        // br=80}.
        return base + ("br" to brightness)
    }


    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any?> {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        val lightType = getLightType(onlineStatus, thingID)
        // With an unknown light type, no command parameters are produced.
        return when (lightType) {
            LightType.CCT -> {
                val param = withBrightness(getWhiteParam(onlineStatus, thingID), bright)
                mapOf("ltype" to "white", WHITE_KEY to param)
            }

            LightType.RGB -> {
                val param = withBrightness(getColorParam(onlineStatus, thingID), bright)
                mapOf("ltype" to "color", COLOR_KEY to param)
            }

            else -> emptyMap()
        }

    }

    /**
     * 获取 RGB tag 更新的 flow
     */
    @Suppress("UNCHECKED_CAST")
    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any>>? {
        // The generic filter checks only Map at runtime, so the key and value types are not
        // verified.
        return getPropertyFlow(onlineStatus, thingID, COLOR_KEY)
            ?.filterIsInstance<Map<String, Any>>()
            ?.onEach { Log.d(TAG, "获取当前灯光颜色: $it") }
    }

    /**
     * 获取 CCT tag 更新的 flow
     */
    @Suppress("UNCHECKED_CAST")
    override fun getCCTFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number?> {
        // A missing flow becomes flowOf(null), which the filter drops. A ct value that is not a
        // Number maps to null.
        return (getPropertyFlow(onlineStatus, thingID, WHITE_KEY) ?: flowOf(null))
            .filterIsInstance<Map<*, *>>()
            .map { it["ct"] as? Number }
            .distinctUntilChanged()
            .onEach { Log.d(TAG, "色温变化 $it") }
    }

    /**
     * Entries in rgb override base, so an rgb map that contains "br" replaces the current
     * brightness.
     */
    private fun withRGB(
        base: Map<String, Any?>,
        rgb: Map<String, Any?>
    ): Map<String, Any?> = base + rgb

    /**
     * The new ct replaces any ct already in base.
     */
    private fun withCCT(
        base: Map<String, Any?>,
        ct: Int
    ): Map<String, Any?> = base + ("ct" to ct)

    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any?> {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        // Brightness is read from whichever mode is active, so it carries over when switching. For
        // example, a white light at br 40 given {r=255, g=0, b=0} sends color {br=40, r=255, g=0,
        // b=0}. br may be null if the type is unknown.
        val params = withRGB(mapOf("br" to getBright(onlineStatus, thingID)), rgb)
        return mapOf("ltype" to "color", COLOR_KEY to params)
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any?> {
        // temperature must be an Int; any other type throws ClassCastException.
        val ct = temperature as Int
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        // As with RGB, the current brightness is kept, e.g. a color light at br 70 set to 120
        // sends white {br=70, ct=120}.
        val params = withCCT(mapOf("br" to getBright(onlineStatus, thingID)), ct)
        return mapOf("ltype" to "white", WHITE_KEY to params)
    }
}
