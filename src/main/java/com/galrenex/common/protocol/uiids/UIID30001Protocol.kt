/*
 * Converts a device's reported color-control status (switch, level, hue and saturation, XY, color
 * temperature in mireds, color mode and a feature bitmask) into UI values such as percents, RGB
 * colors and mode strings, and turns UI choices back into parameter maps to send. Live values come
 * from DeviceStatusManager flows picked by online status, while one-off reads use getDeviceStatus
 * snapshots, and both go through the same scaling helpers. The colorControlClusterFeatures bitmask
 * decides which color path is used, with hue/saturation checked before XY. The only shared state,
 * levelAndPercent, is written by getLevelSendParams and read by getLevelPercent, so a level echoed
 * back after a send shows the percent the user picked.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.RGBColor
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.math.max

/**
 * UIID30001 protocol class
 */
open class UIID30001Protocol : BaseProtocol(), SwitchFunction {
    companion object {
        // Features constants
        const val FEATURE_HS = "Hue/Saturation"
        const val FEATURE_ENHANCED_HUE = "Enhanced Hue"
        const val FEATURE_CL = "Color loop"
        const val FEATURE_XY = "XY"
        const val FEATURE_CT = "Color temperature"

        // All color feature list
        val colorFeatureList = listOf(FEATURE_HS, FEATURE_ENHANCED_HUE, FEATURE_CL, FEATURE_XY, FEATURE_CT)

        // Card status property
        const val KEY = "switch"
        const val R = "colorR"
        const val G = "colorG"
        const val B = "colorB"
        
        const val TAG = "UIID30001Protocol"
        const val CURRENT_LEVEL = "currentLevel"
        const val CURRENT_HUE = "currentHue"
        const val CURRENT_SATURATION = "currentSaturation"
        const val CURRENT_X = "currentX"
        const val CURRENT_Y = "currentY"
        const val COLOR_MODE = "colorMode"
        const val COLOR_TEMPERATURE_MIREDS = "colorTemperatureMireds"
        const val COLOR_CONTROL_CLUSTER_FEATURES = "colorControlClusterFeatures"
        // Default value
        const val DEFAULT_FEATURE = 0b11111L //31L
        const val DEFAULT_ZERO_VALUE = 0L
        const val DEFAULT_VALUE = 1L
        /**
         * Equals 65536, the divisor and multiplier that scale card x/y to and from the 0..1 range.
         */
        const val DEFAULT_XY_MAX = (0x1 * 0x10000)

        /**
         * Bit i of features, counted from the least significant bit, stands for featureList[i];
         * names not in the list give false. Example: features 9 pads to "01001", so
         * "Hue/Saturation" (index 0) reads the last char '1', "XY" (index 3) reads char 1 '1' and
         * "Color loop" (index 2) reads '0'.
         */
        fun isFeatureImplemented(features: Int, featureList: List<String>, featureName: String): Boolean {
            // ["Hue/Saturation", "Enhanced Hue", "Color loop", "XY", "Color temperature"]

            val featuresBinaryString = features.toString(2).padStart(featureList.size, '0')
            val index = featureList.indexOf(featureName)
            return if (index != -1) {
                // Indexing from the end of the string keeps this correct when features has more
                // bits than the list, since padStart never truncates.
                featuresBinaryString[featuresBinaryString.length - 1 - index] == '1' 
            } else {
                false
            }
        }
    }

    /**
     * Last level sent and the percent that produced it; it starts as (1, 1) and is overwritten on
     * each getLevelSendParams call that finds a device status.
     */
    private var levelAndPercent = LevelAndPercent(1, 1)

    enum class LightType(val id: Int) {
        CCT(0),
        RGB(1)
    }

    /**
     * Returns null for any status other than LanOnline or Online, so every flow getter in this
     * class yields null for offline devices.
     */
    private fun getDevicePropertyFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, key: String): Flow<Any?>? {
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> 
                DeviceStatusManager.observeLanStatusProperty(thingID, key)
            
            DeviceStatusManager.OnlineStatus.Online ->
                DeviceStatusManager.observeStatusProperty(thingID, key)
            
            else -> null
        }
    }

    /**
     * Switch flow
     */
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {
        return getDevicePropertyFlow(onlineStatus, thingID, KEY)
    }

    /**
     * Get toggle params (empty if no device status is available)
     */
    override fun getToggleParams(thingID: String): Map<String, String> {
        // LAN status is preferred over cloud status when both report online.
        val status = DeviceStatusManager.getDeviceStatus(thingID)
        val data = when {
            status?.lanOnline == true -> status.lanStatus
            status?.isOnline == true -> status.status
            else -> null
        }

        // Returns the opposite of the current switch, so any value other than exactly "on"
        // (including a missing one) leads to sending "on".
        return data?.let {
            if (getSwitchValueFromCardStatus(it)) {
                mapOf(KEY to "off")
            } else {
                mapOf(KEY to "on")
            }
        } ?: emptyMap()
    }

    /**
     * Maps a 0..100 percent onto the device's minLevel..maxLevel range and records the pair for
     * getLevelPercent. Example with min 1 and max 254: diff 253, percent 50 gives 50*253/100 = 126
     * (integer division) + 1 = 127.
     */
    fun getLevelSendParams(thingID: String, percent: Int): Map<String, Any> {
        val deviceStatus = getDeviceStatus(thingID)
        deviceStatus?.let {
            val minLevel = deviceStatus["minLevel"] as? Long ?: 1L
            val maxLevel = deviceStatus["maxLevel"] as? Long ?: 0xFEL
            // Equal min and max would divide by zero in getLevelPercent, so a zero span falls back
            // to 254 here and there alike; values not stored as Long also fall back to their
            // defaults.
            val diffValue = (maxLevel - minLevel).takeIf { it != 0L } ?: 0xFEL
            var level = when {
                // A negative span (max below min) sends level 1 instead.
                diffValue > 0 -> percent * diffValue / 100 + minLevel
                else -> 1L
            }
            levelAndPercent.level = level
            levelAndPercent.percent = percent.toLong()
            return mapOf(CURRENT_LEVEL to level)
        }
        return mapOf(CURRENT_LEVEL to DEFAULT_VALUE)
    }

    /**
     * Get UI show percent of level
     */
    fun getLevelUIShowPercent(thingID: String): Long {
        // A missing or non-Long currentLevel is read as level 1.
        getDeviceStatus(thingID)?.let {
            val currentLevel = it[CURRENT_LEVEL] as? Long ?: 1L
            return getLevelPercent(thingID, currentLevel)
        }
        return DEFAULT_VALUE
    }

    /**
     * Get flow of percent of level
     */
    fun getLevelPercentFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Long>? {
        Log.i(TAG, "getLevelPercentFlow(): thingID: $thingID")
        // Each emitted level goes through getLevelPercent; values that are not numbers become 1.
        return getDevicePropertyFlow(onlineStatus, thingID, CURRENT_LEVEL)
            ?.map { value ->
                Log.i(TAG, "getLevelPercentFlow(): value: $value")
                when (value) {
                    is Number -> getLevelPercent(thingID, value.toLong())
                    else -> DEFAULT_VALUE
                }
            }
    }

    /**
     * Inverse of getLevelSendParams, clamped to at least 1. Example with min 1 and max 254: level
     * 127 gives 100*126/253 = 49, but because 127 is the stored level and 50 the stored percent,
     * 50 is returned, undoing the rounding loss of the round trip.
     */
    private fun getLevelPercent(thingID: String, levelValue: Long): Long {
        getDeviceStatus(thingID)?.let {
            val minLevel = it["minLevel"] as? Long ?: 1L
            val maxLevel = it["maxLevel"] as? Long ?: 0xFEL
            val diffValue = (maxLevel - minLevel).takeIf { diff -> diff != 0L } ?: 0xFEL
            var finalPercent = max(100 * (levelValue - minLevel) / diffValue, 1L)
            Log.i(TAG, "getLevelPercent(): finalPercent: $finalPercent, diffValue: $diffValue")
            if (levelValue == levelAndPercent.level && finalPercent != levelAndPercent.percent) {
                finalPercent = levelAndPercent.percent
            }
            // Negative spans report 1, matching the level 1 sent for them.
            return if (diffValue > 0) finalPercent else DEFAULT_VALUE
        }
        return DEFAULT_VALUE
    }

    /**
     * Get ColorTemperatureMireds percent
     */
    private fun getColorTemperatureMiredsPercent(thingID: String, ctValue: Long, isFinalPercentReversed: Boolean = true): Long {
        // Maps mireds to a percent, reversed by default so that fewer mireds give a higher
        // percent. Example with min 153 and max 500: 250 gives 100*97/347 = 27, returned as 73.
        // The clamp to at least 1 comes before reversal, so a reversed result is at most 99.
        getDeviceStatus(thingID)?.let {
            val ctMin = it["colorTempPhysicalMinMireds"] as? Long ?: 1L
            val ctMax = it["colorTempPhysicalMaxMireds"] as? Long ?: 0xFEFFL
            val diffValue = (ctMax - ctMin).takeIf { diff -> diff != 0L } ?: 0xFEFFL
            var finalPercent = max(100L * (ctValue - ctMin) / diffValue, 1L)
            Log.i(TAG, "getColorTemperatureMiredsPercent(): ctValue: $ctValue, finalPercent: $finalPercent, diffValue: $diffValue")
            return if (diffValue > 0) {
                if (isFinalPercentReversed) (100 - finalPercent) else finalPercent
            } else DEFAULT_VALUE
        }
        return DEFAULT_VALUE
    }

    /**
     * Get RGB flow
     */
    fun getRGBFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<String, Int>?>? {
        // Only hue/saturation or XY produces a flow, and when hue/saturation is supported the XY
        // branch is never reached; with neither, or with no device status, the result is null.
        Log.i(TAG, "getRGBFlow(): thingID: $thingID")
        if (isSupportHSColorControl(thingID)) {
            val currentHueFlow = getDevicePropertyFlow(onlineStatus, thingID, CURRENT_HUE)
            val currentSaturationFlow = getDevicePropertyFlow(onlineStatus, thingID, CURRENT_SATURATION)
            Log.i(TAG, "combineFlows(): currentHueFlow: $currentHueFlow, currentSaturationFlow: $currentSaturationFlow")
            return combineFlows(currentHueFlow, currentSaturationFlow).map { (currentHue, currentSaturation) ->
                Log.i(TAG, "combineFlows(): currentHue: $currentHue, currentSaturation: $currentSaturation")
                if (currentHue is Number && currentSaturation is Number) {
                    // Card hue and saturation span 0..254; hue 127 becomes 360*127/254 = 180 and
                    // saturation 254 becomes 100. Brightness is fixed at 100, so level never
                    // affects the shown color.
                    val finalHue = 360 * currentHue.toInt() / 0xFE
                    val finalSaturation = 100 * currentSaturation.toInt() / 0xFE
                    val color = ColorUtils.hsvToRgb(finalHue, finalSaturation, 100)
                    mapOf("r" to color.r, "g" to color.g, "b" to color.b)
                } else null
            }
        }
        if (isSupportXYColorControl(thingID)) {
            return combineFlows(getDevicePropertyFlow(onlineStatus, thingID, CURRENT_X), getDevicePropertyFlow(onlineStatus, thingID, CURRENT_Y)).map { (currentX, currentY) ->
                if (currentX is Number && currentY is Number) {
                    // card x is 0 -> 65535
                    val finalX = currentX.toFloat() / DEFAULT_XY_MAX
                    // Card x/y over 65536 gives 0..1, so 32768 becomes 0.5.
                    val finalY = currentY.toFloat() / DEFAULT_XY_MAX
                    val color = ColorUtils.xyToRgb(finalX, finalY)
                    mapOf("r" to color.r, "g" to color.g, "b" to color.b)
                } else null
            }
        }
        return null
    }

    /**
     * Get R G B color value from card symbol
     */
    fun getUIShowRGB(thingID: String): RGBColor {
        // Snapshot counterpart of getRGBFlow using the same scaling; missing hue, saturation, x or
        // y values read as 0.
        val deviceStatus = getDeviceStatus(thingID)
        val isSupportHSColorControl = isSupportHSColorControl(thingID)

        if (isSupportHSColorControl && deviceStatus != null) {
            val currentHue = deviceStatus[CURRENT_HUE] as? Long ?: DEFAULT_ZERO_VALUE
            val currentSaturation = deviceStatus[CURRENT_SATURATION] as? Long ?: DEFAULT_ZERO_VALUE
            val finalHue = 360 * currentHue / 0xFE
            val finalSaturation = 100 * currentSaturation / 0xFE
            val finalRgb = ColorUtils.hsvToRgb(finalHue.toInt(), finalSaturation.toInt(), 100)
            Log.i(TAG, "getUIShowRGB(): finalHue: $finalHue, finalSaturation: $finalSaturation, finalRgb: $finalRgb")
            return finalRgb
        } else if (isSupportXYColorControl(thingID) && deviceStatus != null) {
            val currentX = deviceStatus[CURRENT_X] as? Long ?: DEFAULT_ZERO_VALUE
            val currentY = deviceStatus[CURRENT_Y] as? Long ?: DEFAULT_ZERO_VALUE
            // card x or y is between 0 - 65535 -> 0 ~ 1
            val finalX = currentX.toFloat() / DEFAULT_XY_MAX
            val finalY = currentY.toFloat() / DEFAULT_XY_MAX
            val finalRgb = ColorUtils.xyToRgb(finalX, finalY)
            Log.i(TAG, "getUIShowRGB(): finalX: $finalX, finalY: $finalY, finalRgb: $finalRgb")
            return finalRgb
        }
        // Reached when neither color path is supported or no device status exists.
        return ColorUtils.hsvToRgb(0, 0, 0)
    }

    /**
     * Get the params of changing RGB 
     */
    fun getChangeRGBParams(thingID: String, rgb: RGBColor): Map<String, Any> {
        // Inverse of the color scaling in getRGBFlow: hue 180 becomes 254*180/360 = 127 and x 0.5
        // becomes 32768. The path is chosen the same way, hue/saturation first; an empty map means
        // neither is supported.
        val isSupportHSColorControl = this.isSupportHSColorControl(thingID)

        if (isSupportHSColorControl) {
            val hsv = ColorUtils.rgbToHsv(rgb)
            Log.i(TAG, "getChangeRGBParams(): hsv: $hsv")
            // hue:0-360, saturation:0-100 -> card hue:0-254 saturation:0-254
            val finalHue = 0xFE * hsv.h / 360
            val finalSaturation = 0xFE * hsv.s / 100
            Log.i(TAG, "getChangeRGBParams(): finalHue: $finalHue, finalSaturation: $finalSaturation")
            return mapOf(CURRENT_HUE to finalHue, CURRENT_SATURATION to finalSaturation)
        } else if (this.isSupportXYColorControl(thingID)) {
            val xy = ColorUtils.rgbToXy(rgb)
            Log.i(TAG, "getChangeRGBParams(): xy: $xy")
            // x,y:0-1 -> card x,y:0-65535
            val finalX = DEFAULT_XY_MAX * xy.x
            val finalY = DEFAULT_XY_MAX * xy.y
            Log.i(TAG, "getChangeRGBParams(): finalX: $finalX, finalY: $finalY")
            return mapOf(CURRENT_X to finalX, CURRENT_Y to finalY)
        }
        return emptyMap()
    }

    /**
     *  Get color mode flow
     */
    fun getColorModeFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String?>? {
        // Raw color mode numbers pass through getColorModeString, so unknown modes and non-numbers
        // both emit null.
        Log.i(TAG, "getColorModeFlow(): thingID: $thingID")
        return getDevicePropertyFlow(onlineStatus, thingID, COLOR_MODE)?.map { value ->
            Log.i(TAG, "getColorModeFlow(): value: $value")
            when (value) {
                is Number -> {
                    val modeType = getColorModeString(value.toInt())
                    Log.i(TAG, "getColorModeFlow(): modeType: $modeType")
                    modeType
                }
                else -> null
            }
        }
    }

    /**
     * Get the UI show value of color mode
     */
    fun getUIShowColorMode(thingID: String): String? {
        // get the cur color mode
        val deviceStatus = getDeviceStatus(thingID)
        // A missing colorMode reads as 0 and so shows as "RGB"; null is returned only without a
        // device status.
        deviceStatus?.let {
            val colorModeValue = it[COLOR_MODE] as? Long ?: DEFAULT_ZERO_VALUE
            return getColorModeString(colorModeValue.toInt())
        }
        return null
    }

    /**
     * Get color mode string
     */
    private fun getColorModeString(colorMode: Int): String? {
        // Modes 0 and 1 both show as "RGB".
        return when (colorMode) {
            0, 1 -> "RGB"
            2 -> "CCT"
            else -> null
        }
    }

    /**
     *  Get CCT flow
     */
    fun getCCTFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Long>? {
        // Each emitted mireds value goes through the reversed percent mapping; non-numbers become
        // 1.
        Log.i(TAG, "getCCTFlow(): thingID: $thingID")
        return getDevicePropertyFlow(onlineStatus, thingID, COLOR_TEMPERATURE_MIREDS)?.map { value ->
            Log.i(TAG, "getCCTFlow(): value: $value")
            when (value) {
                is Number -> getColorTemperatureMiredsPercent(thingID, value.toLong())
                else -> DEFAULT_VALUE
            }
        }
    }

    /**
     * Get the UI show value of CT  
     */
    fun getCTUIShowPercent(thingID: String): Long {
        // A missing colorTemperatureMireds reads as 1, which with the defaults maps to 99 after
        // reversal.
        getDeviceStatus(thingID)?.let {
            val ctValue = it[COLOR_TEMPERATURE_MIREDS] as? Long ?: 1L
            return getColorTemperatureMiredsPercent(thingID, ctValue)
        }
        return DEFAULT_VALUE
    }

    /**
     * Get the param of changing CT
     */
    fun getChangeCCTParams(thingID: String, percent: Int, isFinalPercentReversed: Boolean = true): Map<String, Any> {
        // Inverse of getColorTemperatureMiredsPercent with the same reversal flag. Example with
        // min 153 and max 500: percent 73 reverses to 27, and 27*347/100 = 93 + 153 = 246, so 250
        // mireds shown as 73 comes back as 246 through integer rounding.
        getDeviceStatus(thingID)?.let {
            val percentTemp = if (isFinalPercentReversed) (100 - percent) else percent
            val ctMin = it["colorTempPhysicalMinMireds"] as? Long ?: 1L
            val ctMax = it["colorTempPhysicalMaxMireds"] as? Long ?: 0xFEFFL
            val diffValue = (ctMax - ctMin).takeIf { diff -> diff != 0L } ?: 0xFEFFL
            var finalValue = when {
                // A negative span sends 1 mired, like level 1 in getLevelSendParams.
                diffValue > 0 -> percentTemp * diffValue / 100 + ctMin
                else -> 1L
            }
            Log.i(TAG, "getChangeCCTParams(): computedCT: $finalValue, temperature: $percentTemp")
            return mapOf(COLOR_TEMPERATURE_MIREDS to finalValue)
        }
        return mapOf(COLOR_TEMPERATURE_MIREDS to DEFAULT_VALUE)
    }

    /**
     * Is support HS color control or not
     */
    fun isSupportHSColorControl(thingID: String): Boolean {
        return isSupportSomeColorFeature(thingID, FEATURE_HS)
    }

    /**
     * Is support XY color control or not
     */
    fun isSupportXYColorControl(thingID: String): Boolean {
        return isSupportSomeColorFeature(thingID, FEATURE_XY)
    }

    /**
     * Is support CT color control or not 
     */
    fun isSupportCTColorControl(thingID: String): Boolean {
        return isSupportSomeColorFeature(thingID, FEATURE_CT)
    }

    /**
     * Is support some color feature or not
     */
    private fun isSupportSomeColorFeature(thingID: String, feature: String): Boolean {
        // No device status means no feature at all, which is why the color getters return null or
        // empty results for unknown devices; a bitmask stored as a type other than Long is treated
        // as absent and so enables every feature.
        val deviceStatus = getDeviceStatus(thingID)
        deviceStatus?.let {
            // Without a reported value all features count as supported
            val featuresValue = deviceStatus[COLOR_CONTROL_CLUSTER_FEATURES] as? Long ?: DEFAULT_FEATURE
            return isFeatureImplemented(featuresValue.toInt(), colorFeatureList, feature)
        }
        
        return false
    }

    /**
     * Get switch value from card status
     */
    private fun getSwitchValueFromCardStatus(status: Map<String, Any?>): Boolean {
        // Only the exact string "on" counts as on.
        return status[KEY] == "on"
    }

    /**
     * Mutable so getLevelSendParams can update the single shared instance in place.
     */
    data class LevelAndPercent(var level: Long, var percent: Long)
}
