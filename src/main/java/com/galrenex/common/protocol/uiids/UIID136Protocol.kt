/*
 * Turns a light's stored properties (switch, ltype, white, color) into payloads and flows for the
 * switch, brightness, light-type, colour-temperature and RGB functions. One-off reads go through
 * getProperty, which picks a status store by online status. Streams come from the inherited
 * getPropertyFlow. The ltype value decides whether brightness lives in the white map or the color
 * map. Each write builder reads the current map for that mode, replaces one field and wraps the
 * result with the matching ltype string. No state is kept between calls; every call reads device
 * status afresh.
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
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class UIID136Protocol : BaseProtocol(), SwitchFunction, BrightFunction, MultiTypeLightFunction, ColorTemperatureFunction, RGBColorLightFunction{

    companion object {
        private const val TAG = "UIID136Protocol"
        private const val SWITCH_KEY = "switch"
        private const val WHITE_KEY = "white"
        private const val COLOR_KEY = "color"
    }

    /**
     * Online reads getStatusProperty and LanOnline reads getLanStatusProperty; any other status
     * gives null, which sends the white and color getters to their default maps.
     */
    private fun getProperty(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, propertyName: String): Any?{
        return when(onlineStatus){
            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.getStatusProperty(thingID, propertyName)
            DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.getLanStatusProperty(thingID, propertyName)
            else -> null
        }
    }

    /**
     * Resolves the status object first and then derives the online state from it, so callers get a
     * single value to pass to getProperty.
     */
    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus{
        val status = DeviceStatusManager.getDeviceStatus(thingID)
        return DeviceStatusManager.getOnlineStatus(status)
    }

    private fun getWhiteParam(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Map<String, Any?> {
        Log.d(TAG, "获取到的White属性 ${getProperty(onlineStatus, thingID, WHITE_KEY)}")
        // Falls back to a default white payload when the property is missing or not a map; like a
        // real white property it holds only ct and br, and callers embed it as is.
        return getProperty(onlineStatus, thingID, WHITE_KEY) as? Map<String, Any?> ?: run {
            mapOf(
                "ct" to 0,
                "br" to 1
            )
        }
    }

    private fun getColorParam(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Map<String, Any?> {
        Log.d(TAG, "获取到的Color属性 ${getProperty(onlineStatus, thingID, COLOR_KEY)}")
        // Same fallback shape as the white case: a full white-point color at br 1.
        return getProperty(onlineStatus, thingID, COLOR_KEY) as? Map<String, Any?>
            ?: run {
                mapOf(
                    "r" to 255,
                    "g" to 255,
                    "b" to 255,
                    "br" to 1
                )
            }
    }
    /**
     * The reverse of the strings written back by the change-param builders: "white" gives CCT and
     * "color" gives RGB; any other string, or null, gives null.
     */
    fun ltypeToLightType(ltype: String?): LightType? {
        return when (ltype) {
            "white" -> LightType.CCT
            "color" -> LightType.RGB
            else -> null
        }
    }
    private fun getLightType(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): LightType?{
        val ltype = getProperty(onlineStatus, thingID, "ltype")
        return ltypeToLightType(ltype as? String)
    }

    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?> {
        // Non-string values are dropped. When the base class supplies no flow, a single null is
        // emitted instead.
        return getPropertyFlow(onlineStatus, thingID, "ltype")?.filterIsInstance<String>()?.map { ltype->
            ltypeToLightType(ltype)
        } ?: flowOf(null)
    }
    /**
     * Built anew on each access; these are the only two types ltypeToLightType can produce.
     */
    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.CCT, LightType.RGB)
    }

    /**
     * The payload switching modes also carries the stored or default settings of the target mode.
     * For example, switching to RGB with nothing stored sends ltype "color" and color {r:255,
     * g:255, b:255, br:1}.
     */
    override fun getChangeLightTypeParam(lightType: LightType, thingID: String): Map<String, Any?>? {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        return when(lightType){
            LightType.RGB -> mapOf("ltype" to "color", COLOR_KEY to getColorParam(onlineStatus, thingID))
            LightType.CCT -> mapOf("ltype" to "white", WHITE_KEY to getWhiteParam(onlineStatus, thingID))
            else -> null
        }
    }
    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String>? {
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY)?.filterIsInstance<String>()
    }

    /**
     * Only an exact "on" yields "off"; null, "off" or any other value yields "on".
     */
    override fun getToggleParams(thingID: String): Map<String, Any?> {
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        val switchStatus = getDeviceStatusProperty(onlineStatus, thingID, SWITCH_KEY)
        return if(switchStatus == "on"){
            mapOf(SWITCH_KEY to "off")
        }else{
            mapOf(SWITCH_KEY to "on")
        }
    }

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // Comparing by id restarts the inner stream only when the mode actually changes.
        // flatMapLatest then cancels the previous mode's property stream.
        return getLightTypeFlow(onlineStatus, thingID).distinctUntilChanged { old, new -> old?.id == new?.id }.flatMapLatest { lightType ->
            val properyFlow = when (lightType) {
                LightType.RGB -> {
                    getPropertyFlow(onlineStatus, thingID, COLOR_KEY)
                }

                LightType.CCT -> {
                    getPropertyFlow(onlineStatus, thingID, WHITE_KEY)
                }

                else -> {
                    null
                }
            }?: flowOf(null)
            // For an unknown type the stream is flowOf(null), which the Map filter empties, so
            // nothing is emitted. A "br" missing from a map emits null.
            properyFlow.filterIsInstance<Map<*,*>>().map { map->
                map["br"]
            }
            .distinctUntilChanged { old, new -> old == new }
            .onEach { Log.d(TAG, "亮度变化 $it") }
        }
    }


    /**
     * This is the synchronous counterpart of getBrightFlow and uses the same mode-to-property
     * choice; it returns null when the mode is unknown or the property is not a map.
     */
    fun getBright(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Any? {
        val lightType = getLightType(onlineStatus, thingID)
        val colorOrWhiteProperty = when(lightType){
            LightType.RGB -> {
                getProperty(onlineStatus, thingID, COLOR_KEY)
            }
            LightType.CCT->{
                getProperty(onlineStatus, thingID, WHITE_KEY)
            }
            else->{
                null
            }
        }
        return (colorOrWhiteProperty as? Map<String, Any?>)?.get("br")
    }

    /**
     * Map plus replaces any existing br. For example, the default white {ct:0, br:1} with bright
     * 80 becomes {ct:0, br:80}.
     */
    private fun withBrightness(
        base: Map<String, Any?>,
        newBright: Any?
    ): Map<String, Any?> =
        base + ("br" to newBright)


    /**
     * Keys in newRGB win. So {br:50} plus {r:1, g:2, b:3} gives {br:50, r:1, g:2, b:3}, and a "br"
     * inside newRGB would replace 50.
     */
    private fun withRGB(
        base: Map<String, Any?>,
        newRGB: Map<String, Any?>
    ): Map<String, Any?> =
        base + newRGB

    /**
     * Only ct is set here. Brightness comes from whatever base already holds.
     */
    private fun withCCT(
        base: Map<String, Any?>,
        newCCT: Int
    ): Map<String, Any?> =
        base + ("ct" to newCCT)

    /**
     * Brightness is written into the current mode's map and keeps the mode unchanged. The extra
     * argument is not read.
     */
    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any?> {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        val lightType = getLightType(onlineStatus, thingID)
        return when (lightType) {
            LightType.CCT -> mapOf(
                "ltype" to "white",
                WHITE_KEY to withBrightness(getWhiteParam(onlineStatus, thingID), bright)
            )
            LightType.RGB -> mapOf(
                "ltype" to "color",
                COLOR_KEY to withBrightness(getColorParam(onlineStatus, thingID), bright)
            )
            else -> {
                // With no readable ltype there is no map to write into, so the payload is empty.
                emptyMap()
            }
        }
    }

    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any?>>? {
        // Returns null when the base class has no stream; only values that are maps pass through.
        return getPropertyFlow(onlineStatus, thingID, COLOR_KEY)?.filterIsInstance<Map<String, Any?>>()?.onEach {
            Log.d(TAG,"获取当前灯光颜色: $it")
        }
    }

    override fun getCCTFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number?> {
        // A missing stream becomes flowOf(null), which the Map filter empties. A ct value that is
        // not a Number maps to null.
        return (getPropertyFlow(onlineStatus, thingID, WHITE_KEY) ?: flowOf(null)).filterIsInstance<Map<*,*>>().map {
            it["ct"] as? Number
        }.distinctUntilChanged { old, new ->
            old == new
        }.onEach {
            Log.d(TAG, "色温变化 $it")
        }
    }

    override fun getChangeRGBParams(
        thingID: String,
        rgb: Map<String, Any?>
    ): Map<String, Any?> {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        // Brightness is taken from the currently active mode. When the light is in white mode at
        // br 40, the new color map starts at br 40.
        val colorParams = withRGB(mapOf("br" to getBright(onlineStatus, thingID)), rgb)
        return mapOf("ltype" to "color", COLOR_KEY to colorParams)
    }

    override fun getChangeCCTParams(
        thingID: String,
        temperature: Any
    ): Map<String, Any?> {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        // As with RGB, br carries over from whichever mode is active, and ct is added on top of
        // it.
        val whiteParams = withCCT(mapOf("br" to getBright(onlineStatus, thingID)),temperature as Int)
        return mapOf("ltype" to "white", WHITE_KEY to whiteParams)
    }
}
