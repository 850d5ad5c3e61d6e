/*
 * Turns a light device's status properties into flows for the UI and builds the request maps for
 * switch, brightness, colour temperature, RGB colour and light-mode changes. Every observation
 * goes through getPropertyFlow, which yields a flow only while the device is Online, so each
 * caller supplies an empty or constant fallback. Change builders mix the new input with the last
 * values held in the volatile fields, then stored device status, then fixed defaults.
 * isColoredFlow, set through changeLightType, takes priority over the device's colorMode for both
 * brightness reads and brightness requests.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.LightMode
import com.galrenex.common.model.LightType
import com.galrenex.common.model.getLightTypeDefaultConfig
import com.galrenex.common.protocol.delegate.SwitchDelegate
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.LightModeFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.*

class UIID7009Protocol : BaseProtocol(),
    SwitchFunction,
    BrightFunction,
    MultiTypeLightFunction,
    ColorTemperatureFunction,
    RGBColorLightFunction,
    LightModeFunction {

    companion object {
        /**
         * Key names shared by the observe and change paths; HUB_KYE and SAT_KEY are used both as
         * top-level properties and inside the "normal" map.
         */
        private const val LIGHT_TYPE_KEY = "ltype"
        private const val RGB_BRIGHT_KEY = "rgbBrightness"
        private const val CCT_BRIGHT_KEY = "cctBrightness"
        private const val COLOR_MODE_KEY = "colorMode"
        private const val COLOR_TEMP_KEY = "colorTemp"
        private const val HUB_KYE = "hue"
        private const val SAT_KEY = "saturation"

        private const val TAG = "UIID7009Protocol"
    }

    //region Super properties
    private val switchDelegate = SwitchDelegate()

    //region switch
    override fun getSwitchFlow(onlineStatus: OnlineStatus, thingID: String): Flow<String>? {
        return switchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        return switchDelegate.getToggleParams(thingID)
    }
    //endregion
    //endregion

    //region Bright
    override fun getBrightFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // True only when colorMode equals "rgb"; offline gives a single false, so the CCT
        // brightness key is chosen.
        val colorMode = getPropertyFlow(onlineStatus, thingID, COLOR_MODE_KEY)
            ?.map { it == "rgb" }
            ?: flowOf(false) // 用于判定 colorMode 是否是 color mode
        // A non-null local choice from changeLightType wins over the device's colorMode; while it
        // is null the device value is followed, and each new value cancels the previous inner
        // collection.
        val isColored = isColoredFlow.transformLatest {
            val source = it?.let { flowOf(it) } ?: colorMode

            emitAll(source)
        }.transformLatest {
            // For example, true selects rgbBrightness and false selects cctBrightness, and only
            // that property is then observed.
            val mode = if (it) {
                RGB_BRIGHT_KEY
            } else {
                CCT_BRIGHT_KEY
            }
            emitAll(getPropertyFlow(onlineStatus, thingID, mode) ?: emptyFlow())
        }
        // The "br" field of the normal map is a second brightness source, merged so whichever
        // source emits last supplies the value.
        val normal = getPropertyFlow(onlineStatus, thingID, "normal")
            ?.map { (it as? Map<*, *>)?.get("br") } ?: emptyFlow()
        // Non-numbers become null, and distinctUntilChanged collapses, for example, 50 from
        // rgbBrightness followed by 50 from normal.br into one emission.
        return merge(isColored, normal)
            .map { it?.safeToInt() }
            .distinctUntilChanged()
    }

    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any> {
        val brInt = bright.safeToInt()
        // A local light-type choice decides the mode before the stored colorMode is consulted.
        val isColored = isColoredFlow.value
            ?: (DeviceStatusManager.getStatusProperty(thingID, COLOR_MODE_KEY) == "rgb")
        // In colour mode the request keeps the last hue and saturation this instance sent, else
        // the values stored for the device, else 0, so changing brightness does not reset the colour.
        if (isColored) {
            val hue = latestHue
                ?: DeviceStatusManager.getStatusProperty(thingID, HUB_KYE)?.safeToInt() ?: 0
            val sat = latestSaturation
                ?: DeviceStatusManager.getStatusProperty(thingID, SAT_KEY)?.safeToInt() ?: 0
            // The raw bright value is always sent, but only a numeric one is remembered for later
            // colour or temperature requests.
            if (brInt != null) {
                latestRGBBrightness = brInt
                latestNormalBrightness = brInt
            }
            return mapOf(
                "switch" to "on",
                COLOR_MODE_KEY to "rgb",
                LIGHT_TYPE_KEY to "normal",
                "normal" to mapOf(
                    "br" to bright,
                    HUB_KYE to hue,
                    SAT_KEY to sat
                )
            )
        } else {
            // Falls back to 100 rather than stored status when no temperature has been observed or
            // set.
            val ct = latestColorTemp ?: 100
            if (brInt != null) {
                latestCCTBrightness = brInt
                latestNormalBrightness = brInt
            }
            return mapOf(
                "switch" to "on",
                COLOR_MODE_KEY to "cct",
                LIGHT_TYPE_KEY to "normal",
                "normal" to mapOf(
                    "br" to bright,
                    "ct" to ct
                )
            )
        }

    }

    override fun getLightTypeFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<LightType?> {
        // An unknown colorMode or an offline device gives null.
        return (getPropertyFlow(onlineStatus, thingID, COLOR_MODE_KEY) ?: flowOf(null)).map {
            when (it) {
                "rgb" -> LightType.RGB
                "cct" -> LightType.CCT
                else -> null
            }
        }
    }

    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.CCT, LightType.RGB, LightType.LightMode)
    }

    // Only RGB and CCT change the local choice; LightMode and other types leave isColoredFlow as
    // it is.
    override fun changeLightType(lightType: LightType) {
        when (lightType) {
            LightType.RGB -> {
                isColoredFlow.value = true
            }
            LightType.CCT -> {
                isColoredFlow.value = false
            }
            else -> {
                // 其他类型不处理
            }
        }
    }

    // Three states: null means no local choice, so the device's colorMode decides.
    internal val isColoredFlow = MutableStateFlow<Boolean?>(null)

    //endregion

    //region CCT

    override fun getCCTFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // Temperature arrives either as the top-level colorTemp or as normal.ct; both are merged.
        val colorTemp =
            getPropertyFlow(onlineStatus, thingID, COLOR_TEMP_KEY)?.map { it?.safeToInt() } ?: emptyFlow()
        val normal = getPropertyFlow(onlineStatus, thingID, "normal")
            ?.map { (it as? Map<*, *>)?.get("ct") as? Number }
            ?.map { it?.safeToInt() } ?: emptyFlow()
        val both = merge(colorTemp, normal)
        // Each non-null value is recorded in latestColorTemp as a side effect, so later brightness
        // requests reuse it only while this flow is being collected.
        return both.map { it?.also { ct -> latestColorTemp = ct } }.distinctUntilChanged()
    }

    override fun getChangeCCTParams(
        thingID: String,
        temperature: Any
    ): Map<String, Any> {
        // A non-numeric temperature returns an empty map and leaves all remembered state
        // unchanged.
        val ct = temperature.safeToInt() ?: return emptyMap()

        // 记录上一次设置过的色温
        this.latestColorTemp = ct
        // 色温的情况下直接使用上一次设置的亮度；初始情况下直接使用最大亮度
        val br = latestCCTBrightness ?: latestNormalBrightness ?: 100
        // Unlike the brightness request, this map carries no "switch" key. With
        // latestCCTBrightness null and latestNormalBrightness 40, br is 40.
        return mapOf(
            LIGHT_TYPE_KEY to "normal",
            COLOR_MODE_KEY to "cct",
            "normal" to mapOf("br" to br, "ct" to ct)
        )
    }

    // Volatile only makes writes visible across threads; read-then-write sequences on these fields
    // are not atomic.
    @Volatile
    internal var latestCCTBrightness: Int? = null

    @Volatile
    internal var latestColorTemp: Int? = null

    @Volatile
    internal var latestNormalBrightness: Int? = null
    //endregion

    //region RGB

    override fun getRGBFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Map<*, *>> {
        // 同时观察 hue 与 saturation 属性
        val individualFlow = combine(
            getPropertyFlow(onlineStatus, thingID, HUB_KYE)?.map { it?.safeToInt() } ?: flowOf(null),
            getPropertyFlow(onlineStatus, thingID, SAT_KEY)?.map { it?.safeToInt() } ?: flowOf(null)
        ) { h, s ->
            if (h != null && s != null) h to s else null
        }.filterNotNull()

        //有变化马上观察normal属性
        val normal = getPropertyFlow(onlineStatus, thingID, "normal")
            ?.map { (it as? Map<*, *>)?.let { m -> m[HUB_KYE] to m[SAT_KEY] } ?: (null to null) }
            ?: flowOf(null to null)

        val normalMapped = normal.map { (h, s) ->
            if (h != null && s != null) h to s else null
        }

        val allMapped = merge(individualFlow, normalMapped.filterNotNull())
        // Pairs from either source become a hue/saturation map; an entry that is not a Number
        // becomes null.
        return allMapped.map { (h, s) ->
            mapOf(HUB_KYE to h.safeToInt(), SAT_KEY to s.safeToInt())
        }.distinctUntilChanged()
    }

    override fun getChangeRGBParams(
        thingID: String,
        rgb: Map<String, Any?>
    ): Map<String, Any> {
        // Each channel must be present and an Int, otherwise the cast throws before any state is
        // recorded.
        val r = rgb["r"] as Int
        val g = rgb["g"] as Int
        val b = rgb["b"] as Int
        // The resulting hue and saturation are remembered so a later colour-mode brightness change
        // resends this colour.
        val hsv = ColorUtils.rgbToHsv(r, g, b)

        // 记录
        latestHue = hsv.h
        latestSaturation = hsv.s

        // 初始情况下直接使用最大亮度
        val br = latestRGBBrightness ?: latestNormalBrightness ?: 100

        return mapOf(
            COLOR_MODE_KEY to "rgb",
            LIGHT_TYPE_KEY to "normal",
            "normal" to mapOf(
                "br" to br,
                HUB_KYE to hsv.h,
                SAT_KEY to hsv.s
            )
        )
    }

    @Volatile
    internal var latestRGBBrightness: Int? = null

    @Volatile
    internal var latestHue: Int? = null

    @Volatile
    internal var latestSaturation: Int? = null
    //endregion

    //region LightMode
    override fun getLightModeList(): List<LightMode> {
        // The modes offered for selection; getCurrentLightModeFlow can still report other
        // LightMode values the device sets.
        return listOf(
            LightMode.bright,
            LightMode.read,
            LightMode.computer,
            LightMode.nightLight,
            LightMode.partyRGB,
            LightMode.leisureRGB,
            LightMode.softRGB,
            LightMode.colorfulRGB,
        )
    }

    override fun getChangeLightModeParams(
        thingID: String,
        lightMode: LightMode
    ): Map<String, Any> {
        // The device's stored config for this mode is reused when present, otherwise the default
        // config for the mode name.
        val config =
            DeviceStatusManager.getStatusProperty(thingID, lightMode.name)
                ?: getLightTypeDefaultConfig(lightMode.name)

        // ltype becomes the mode name, and the config is sent under a key equal to that same name.
        return mapOf(
            LIGHT_TYPE_KEY to lightMode.name,
            lightMode.name to config
        )
    }

    override fun getCurrentLightModeFlow(
        onlineStatus: OnlineStatus,
        thingId: String
    ): Flow<LightMode?>? {
        // Matches ltype against enum names; "normal" or any unknown string gives null, and an
        // offline device gives a null flow.
        return getPropertyFlow(onlineStatus, thingId, LIGHT_TYPE_KEY)?.map { type ->
            LightMode.values().firstOrNull { it.name == type }
        }
    }
    //endregion

    //region implement
    override fun getPropertyFlow(
        onlineStatus: OnlineStatus,
        thingID: String,
        key: String
    ): Flow<*>? {
        // Every state other than Online gives null, so no status property is observed.
        return when (onlineStatus) {
            OnlineStatus.Online -> {
                DeviceStatusManager.observeStatusProperty(thingID, key)
            }
            else -> {
                // 非在线状态不观察
                null
            }
        }
    }

    // Numbers are truncated, for example 45.7 becomes 45; strings and other types give null.
    fun Any.safeToInt(): Int? {
        return if (this is Number) this.toInt() else null
    }
    //endregion
}
