/*
 * Builds the screenSetting object of the WebSocket parameters from a screen-brightness settings
 * map. Each property is safely cast, renamed to the device key and copied only when present. The
 * night-mode period is sent only when both of its ends convert.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * Transform ScreenBrightness settings capability to WebSocket format
 */
fun transformScreenBrightnessSettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) return
    
    val screenSetting = mutableMapOf<String, Any?>()
    
    // Standby brightness
    val standbyBrightness = settings.safeGetSettingsPropertyValue("standby_brightness") as? Number
    standbyBrightness?.let { screenSetting["standByBr"] = it }
    
    // Working brightness
    val workingBrightness = settings.safeGetSettingsPropertyValue("working_brightness") as? Number
    workingBrightness?.let { screenSetting["runBr"] = it }
    
    // Night mode enable
    val nightModeEnable = settings.safeGetSettingsPropertyValue("night_mode_enable") as? Boolean
    // Night mode reuses the disturbEnable key. The brightness values are passed on as whatever
    // Number type arrived, with no scaling.
    nightModeEnable?.let { screenSetting["disturbEnable"] = it }
    
    // Night brightness
    val nightBrightness = settings.safeGetSettingsPropertyValue("night_brightness") as? Number
    nightBrightness?.let { screenSetting["disturbBr"] = it }
    
    // Night mode period
    val nightModePeriod = settings.safeGetSettingsPropertyValue("night_mode_period") as? Map<*, *>
    if (nightModePeriod != null) {
        val startTime = (nightModePeriod["start"] as? String)?.let { 
            DateTimeUtil.hourMinuteFormatToMinutes(it) 
        }
        val endTime = (nightModePeriod["end"] as? String)?.let { 
            DateTimeUtil.hourMinuteFormatToMinutes(it) 
        }
        // If either start or end is missing or fails conversion, both times are dropped, so one
        // time is never sent without the other.
        if (startTime != null && endTime != null) {
            screenSetting["startTime"] = startTime.toString()
            screenSetting["endTime"] = endTime.toString()
        }
    }
    
    // websocketParams gains screenSetting only when at least one property was copied.
    if (screenSetting.isNotEmpty()) {
        websocketParams["screenSetting"] = screenSetting
    }
}
