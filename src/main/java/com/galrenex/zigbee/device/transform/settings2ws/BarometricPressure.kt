/*
 * Maps pressure settings onto flat WebSocket keys. The calibration and the report threshold are
 * both divided by 100 and multiplied by the caller's threshold factor. The unit becomes a code,
 * and the min and max report intervals pass through unchanged. Each key is written only when its
 * source value is present with the right type.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * 压力相关设置转换逻辑
 */
fun transformBarometricPressureSettings(
    websocketParams: MutableMap<String, Any?>, 
    settings: Any?, 
    threshold: Int
) {
    val settingsMap = settings as? Map<String, Any?> ?: return
    
    // 校准参数
    val barometricPressureCalibration = settingsMap.safeGetSettingsPropertyValue("barometricPressureCalibration") as? Number
    if (barometricPressureCalibration != null) {
        // Example: calibration 250 with threshold 10 gives 250 / 100 * 10 = 25.0.
        websocketParams["pressureCorrection"] = barometricPressureCalibration.toFloat() / 100f * threshold
    }
    
    // 压力单位
    val barometricPressureUnit = settingsMap.safeGetSettingsPropertyValue("barometricPressureUnit") as? String
    if (barometricPressureUnit != null) {
        // Units other than hPa and mmHg leave "pressureUnit" unset.
        when (barometricPressureUnit) {
            "hPa" -> websocketParams["pressureUnit"] = 0
            "mmHg" -> websocketParams["pressureUnit"] = 1
        }
    }
    
    // 压力上报参数
    val reportSetting = settingsMap.safeGetSettingsPropertyValue("reportSetting") as? Map<String, Any?>
    // A missing or non-map reportSetting makes all three values null, so none of the report keys
    // are written.
    val thresholdValue = reportSetting?.get("threshold") as? Number
    val minInterval = reportSetting?.get("minInterval") as? Number
    val maxInterval = reportSetting?.get("maxInterval") as? Number
    
    if (thresholdValue != null) {
        websocketParams["pressureThresholdRange"] = thresholdValue.toFloat() / 100f * threshold
    }
    if (minInterval != null) {
        websocketParams["pressureIntervalMin"] = minInterval
    }
    if (maxInterval != null) {
        websocketParams["pressureIntervalMax"] = maxInterval
    }
}
