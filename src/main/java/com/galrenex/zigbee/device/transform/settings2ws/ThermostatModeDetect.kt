/*
 * Reads the comfort-range setpoints from setpointRange.supported and writes them to the
 * temperature, humidity or pressure comfort keys, depending on type. Each supported entry named
 * lowerSetpoint or upperSetpoint has its nested numeric value passed through converter. Other
 * names, entries that are not maps and unrecognised types write nothing.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * Transform thermostatOperatingDetect settings to WebSocket format
 */
fun transformThermostatModeDetectSettings(
    websocketParams: MutableMap<String, Any?>,
    type: String?,
    settings: Any?,
    converter: (Number) -> Any = { (it.toInt() * 100).toString() }
) {
    if (settings is Map<*, *>) {
        val setpointRange = settings.safeGetSettingsPropertyValue("setpointRange") as? Map<*, *>
        val supported = setpointRange?.get("supported") as? List<*>
        
        supported?.forEach { setting ->
            if (setting is Map<*, *>) {
                // Each entry must hold a value map whose own value is a Number, and that inner
                // number is what gets converted.
                val value = (setting["value"] as Map<*, *>)["value"] as Number
                when (type) {
                    "temperature" -> {
                        // The default converter truncates the value and multiplies it by 100 as a
                        // string, so 21.5 becomes "2100".
                        when (setting["name"]) {
                            "lowerSetpoint" -> websocketParams["tempComfortLower"] = converter(value)
                            "upperSetpoint" -> websocketParams["tempComfortUpper"] = converter(value)
                        }
                    }
                    "humidity" -> {
                        when (setting["name"]) {
                            "lowerSetpoint" -> websocketParams["humiComfortLower"] = converter(value)
                            "upperSetpoint" -> websocketParams["humiComfortUpper"] = converter(value)
                        }
                    }
                    "barometric-pressure" -> {
                        // Pressure is divided by 100 before conversion. With the default
                        // converter, 101325 becomes 1013.25, then 1013, then "101300".
                        val value = converter(value.toFloat() / 100)
                        when (setting["name"]) {
                            "lowerSetpoint" -> websocketParams["pressureComfortLower"] = value
                            "upperSetpoint" -> websocketParams["pressureComfortUpper"] = value
                        }
                    }
                }
            }
        }
    }
}
