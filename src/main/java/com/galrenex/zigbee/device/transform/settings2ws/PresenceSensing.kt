/*
 * Turns a presence-sensing settings map into the radarSetting object of the WebSocket parameters.
 * Each recognised property is read, checked with a safe cast, renamed and copied into
 * radarSetting. A property that is absent or of the wrong type is left out.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * Transform PresenceSensing settings capability to WebSocket format
 */
fun transformPresenceSensingSettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) return
    
    val radarSetting = mutableMapOf<String, Any?>()
    
    // Enabled
    val enabled = settings.safeGetSettingsPropertyValue("enabled") as? Boolean
    enabled?.let { radarSetting["enabled"] = it }
    
    // Sensitivity
    val sensitivity = settings.safeGetSettingsPropertyValue("sensitivity") as? String
    sensitivity?.let { 
        // Only "medium" is rewritten, and it becomes "mid". Any other string passes through
        // unchanged.
        radarSetting["sensitivity"] = if (it == "medium") "mid" else it 
    }
    
    // Do not disturb enable
    val disturbEnable = settings.safeGetSettingsPropertyValue("do_not_disturb_enable") as? Boolean
    disturbEnable?.let { radarSetting["disturbEnable"] = it }
    
    // Do not disturb period
    val doNotDisturbPeriod = settings.safeGetSettingsPropertyValue("do_not_disturb_period") as? Map<*, *>
    if (doNotDisturbPeriod != null) {
        val doNotDisturbStart = (doNotDisturbPeriod["start"] as? String)?.let { 
            DateTimeUtil.hourMinuteFormatToMinutes(it) 
        }
        val doNotDisturbEnd = (doNotDisturbPeriod["end"] as? String)?.let { 
            DateTimeUtil.hourMinuteFormatToMinutes(it) 
        }
        // Both ends must convert to non-null values, or neither startTime nor endTime is written.
        // The converted results are sent as strings.
        if (doNotDisturbStart != null && doNotDisturbEnd != null) {
            radarSetting["startTime"] = doNotDisturbStart.toString()
            radarSetting["endTime"] = doNotDisturbEnd.toString()
        }
    }
    
    // An empty radarSetting is not sent, so a settings map with no usable property leaves
    // websocketParams untouched.
    if (radarSetting.isNotEmpty()) {
        websocketParams["radarSetting"] = radarSetting
    }
}
