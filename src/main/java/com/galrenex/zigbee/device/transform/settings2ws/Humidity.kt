/*
 * Converts humidity calibration and report settings into WebSocket keys, in two variants. The
 * first writes the calibration and the report threshold as strings. The second writes them as
 * floats multiplied by a caller-given factor. Both copy the min and max intervals unchanged. A
 * missing or non-numeric value leaves its key untouched.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

fun transformHumiditySettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        return
    }
    settings.safeGetSettingsPropertyValue("humidityCalibration")?.let {
        if (it is Number) {
            websocketParams.put("humCorrection", it.toString())
        }
    }
    val reportSetting =
        settings.safeGetSettingsPropertyValue("reportSetting") as? Map<*, *>
    val threshold = reportSetting?.get("threshold") as? Number
    val minInterval = reportSetting?.get("minInterval") as? Number
    val maxInterval = reportSetting?.get("maxInterval") as? Number

    threshold?.let {
        // The threshold is divided by 100 and stored as text, so 250 gives "2.5".
        websocketParams.put("humiThresholdRange", (it.toFloat() / 100).toString())
    }
    minInterval?.let {
        websocketParams.put("humiIntervalMin", it)
    }
    maxInterval?.let {
        websocketParams.put("humiIntervalMax", it)
    }
}

fun transformHumiditySettingsWithThreshold(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
    threshold: Float = 1.0f,
) {
    if (settings !is Map<*, *>) {
        return
    }
    settings.safeGetSettingsPropertyValue("humidityCalibration")?.let {
        if (it is Number) {
            // The default factor of 1.0 leaves the calibration unchanged.
            websocketParams.put("humCorrection", it.toFloat() * threshold)
        }
    }
    val reportSetting =
        settings.safeGetSettingsPropertyValue("reportSetting") as? Map<*, *>
    val reportThreshold = reportSetting?.get("threshold") as? Number
    val minInterval = reportSetting?.get("minInterval") as? Number
    val maxInterval = reportSetting?.get("maxInterval") as? Number

    reportThreshold?.let {
        // Division comes before scaling, so 250 with a factor of 10 gives 25.0.
        websocketParams.put("humiThresholdRange", it.toFloat() / 100 * threshold)
    }
    minInterval?.let {
        websocketParams.put("humiIntervalMin", it)
    }
    maxInterval?.let {
        websocketParams.put("humiIntervalMax", it)
    }
}
