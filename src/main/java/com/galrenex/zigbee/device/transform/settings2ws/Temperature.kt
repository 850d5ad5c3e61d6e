/*
 * Converts temperature settings into WebSocket keys in three variants. The first only scales the
 * calibration offset. The second sends the raw values, mostly as strings. The third multiplies the
 * calibration and report threshold by a factor the caller gives and sends them as numbers. Each
 * variant writes directly into websocketParams and skips any property that is absent or of an
 * unexpected type.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import android.util.Log
import com.galrenex.common.utils.toFloatSafe
import com.galrenex.zigbee.safeGetSettingsPropertyValue

fun transformThermostatTempCorrectionMqttCapability2WebSocket(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) return

    settings.safeGetSettingsPropertyValue("temperatureCalibration")
        ?.let { it as? Number }?.let { temperatureCalibration ->
            val tempCorrection = temperatureCalibration.toFloat() * threshold
            val adjustmentMap = mapOf(
                "tempCorrection" to tempCorrection
            )
            websocketParams.putAll(adjustmentMap)
        }
}

fun transformTemperatureSettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    Log.d("ZigbeeManager", "transformTemperatureSettings: $settings ${settings is Map<*, *>}")
    if (settings !is Map<*, *>) return

    // Temperature calibration
    val temperatureCalibration = settings.safeGetSettingsPropertyValue("temperatureCalibration") as? Number
    temperatureCalibration?.let {
        // The number is sent in its string form, for example "-1.5", with no scaling.
        websocketParams["tempCorrection"] = it.toString()
    }

    // Temperature unit
    val temperatureUnit = settings.safeGetSettingsPropertyValue("temperatureUnit") as? String
    temperatureUnit?.let {
        // Only the exact string "f" selects 1. The strings "c" or "F", or any other string, give
        // 0.
        val unit = if (it == "f") 1 else 0
        websocketParams["tempUnit"] = unit
    }

    // Report setting
    val reportSetting = settings.safeGetSettingsPropertyValue("reportSetting") as? Map<*, *>
    if (reportSetting != null) {
        val reportChange = reportSetting["threshold"] as? Number
        val reportTimeMin = reportSetting["minInterval"] as? Number
        val reportTimeMax = reportSetting["maxInterval"] as? Number

        reportChange?.let {
            // The threshold is divided by 100 and sent as a string, so 50 becomes "0.5". The min
            // and max intervals below pass through unchanged.
            websocketParams["tempThresholdRange"] = (it.toFloat() / 100).toString()
        }
        reportTimeMin?.let {
            websocketParams["tempIntervalMin"] = it
        }
        reportTimeMax?.let {
            websocketParams["tempIntervalMax"] = it
        }
    }
}

fun transformTemperatureSettingsWithThreshold(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
    threshold: Float = 1.0f,
) {
    Log.d("ZigbeeManager", "transformTemperatureSettingsWithThreshold: $settings ${settings is Map<*, *>}")
    if (settings !is Map<*, *>) return

    // Temperature calibration
    val temperatureCalibration = settings.safeGetSettingsPropertyValue("temperatureCalibration") as? Number
    temperatureCalibration?.let {
        // This is the same calibration as above, but scaled by threshold. With the default of 1.0
        // the value is unchanged, while 2 with a threshold of 10 gives 20.0.
        websocketParams["tempCorrection"] = (it.toFloat() * threshold).toFloatSafe()
    }

    // Temperature unit
    val temperatureUnit = settings.safeGetSettingsPropertyValue("temperatureUnit") as? String
    temperatureUnit?.let {
        val unit = if (it == "f") 1 else 0
        websocketParams["tempUnit"] = unit
    }

    // Report setting
    val reportSetting = settings.safeGetSettingsPropertyValue("reportSetting") as? Map<*, *>
    if (reportSetting != null) {
        val reportChange = reportSetting["threshold"] as? Number
        val reportTimeMin = reportSetting["minInterval"] as? Number
        val reportTimeMax = reportSetting["maxInterval"] as? Number

        reportChange?.let {
            // Unlike in transformTemperatureSettings, the result stays a Float, so a threshold of
            // 50 with a factor of 10 gives 5.0.
            websocketParams["tempThresholdRange"] = (it.toFloat() / 100) * threshold
        }
        reportTimeMin?.let {
            websocketParams["tempIntervalMin"] = it
        }
        reportTimeMax?.let {
            websocketParams["tempIntervalMax"] = it
        }
    }
}
