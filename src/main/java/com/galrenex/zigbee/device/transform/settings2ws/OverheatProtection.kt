/*
 * Writes the overheat threshold in Celsius and Fahrenheit, both multiplied by the caller's factor.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.utils.WeatherUtil
import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * Transforms the overheat protection settings into WebSocket params, multiplying
 * the temperature by [threshold].
 */
fun transformOverheatProtectionSettings(websocketParams: MutableMap<String, Any?>, settings: Any?, threshold: Float) {
    if (settings !is Map<*, *>)
        return

    // A missing or non-numeric threshold writes neither key.
    val overheatProtectionSettingThreshold = (settings.safeGetSettingsPropertyValue("overheat_temperature_threshold")
        as? Number)
        ?.toFloat()
    overheatProtectionSettingThreshold?.also {
        websocketParams["overheatTemp"] = it * threshold
        // The Fahrenheit value is converted from the unscaled Celsius value and then multiplied,
        // so both keys carry the same factor.
        websocketParams["overheatTempF"] = WeatherUtil.toFahrenheit(it) * threshold
    }
}
