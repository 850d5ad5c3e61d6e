/*
 * Converts dimmer calibration settings into WebSocket keys. It maps the dimming method and the
 * load type to numeric codes, wraps the minimum level in a {"value": n} map, and copies the
 * transition time and the external switch fade rate as Ints. A key is written only when its
 * setting is present with the expected type.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * 调光灯校准相关设置转换逻辑
 */
fun transformDimmableLightCalibrationSettings(
    websocketParams: MutableMap<String, Any?>, 
    settings: Any?
) {
    val settingsMap = settings as? Map<String, Any?> ?: return
    
    // 调光方式（dimming_method: 后沿调光为1，其余为0）
    val dimmingMethod = settingsMap.safeGetSettingsPropertyValue("dimming_method") as? String
    val minLevel = (settingsMap.safeGetSettingsPropertyValue("min_level") as? Number)?.toInt()
    val sendLoadType = settingsMap.safeGetSettingsPropertyValue("load_type") as? String
    val sendTransitionTime = (settingsMap.safeGetSettingsPropertyValue("transition_time") as? Number)?.toInt()
    val sendSwFadeRate = (settingsMap.safeGetSettingsPropertyValue("external_switch_dimming_speed") as? Number)?.toInt()
    
    if (dimmingMethod != null) {
        // Any method string other than "trailingedge" gives 0.
        when (dimmingMethod) {
            "trailingedge" -> websocketParams["dimmingType"] = 1
            else -> websocketParams["dimmingType"] = 0
        }
    }
    val value = minLevel
    // The minimum level is nested under "value" rather than written as a plain number.
    if (value != null) websocketParams["minDimming"] = mapOf("value" to value)

    if (sendLoadType != null) {
        // Load types that are not listed map to 0.
        when (sendLoadType) {
            "incandescent" -> websocketParams["loadType"] = 3
            "led" -> websocketParams["loadType"] = 1
            "cfl" -> websocketParams["loadType"] = 2
            "elv" -> websocketParams["loadType"] = 4
            else -> websocketParams["loadType"] = 0
        }
    }
    if (sendTransitionTime != null) websocketParams["transitionTime"] = sendTransitionTime

    if (sendSwFadeRate != null) websocketParams["swFadeRate"] = sendSwFadeRate
}
