package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

@Suppress("unused")
fun checkTransformThermostatModeDetectWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    // Each set becomes its own entry, so one WebSocket message fans out into up to four separately
    // transformed groups; keys inside a set stay together.
    val keyChecks = listOf(
        setOf("tempComfortLower", "tempComfortUpper"),
        setOf("humiComfortLower", "humiComfortUpper"),
        setOf("pressureComfortLower", "pressureComfortUpper"),
        setOf("comfortIndex")
    )

    for (keys in keyChecks) {
        // Only keys present in the params are kept, so a group with just "tempComfortLower" still
        // yields a one-key map.
        val filtered = websocketParams.filterKeys { it in keys }
        // Groups with none of their keys present are skipped, so an empty params map adds nothing
        // to the list.
        if (filtered.isNotEmpty()) {
            websocketParamsList.add(filtered)
        }
    }
}

/**
 * Transforms the temperature thermostat mode comfort range from WebSocket to MQTT.
 * @param deviceMac The MAC address of the device.
 * @param websocketParams Parameters from the WebSocket message.
 * @return MqttControlMessage containing the MQTT topic and payload.
 */
@Suppress("unused")
fun transformTempThermostatModeDetectWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Values must arrive as strings here; a numeric value fails the cast, becomes null and
    // produces no setpoint entry.
    val lowerTemperature = websocketParams["tempComfortLower"] as? String
    val upperTemperature = websocketParams["tempComfortUpper"] as? String

    val supported = mutableListOf<Map<String, Any>>()
    // toFloat throws NumberFormatException on a non-numeric string such as "abc". The value is in
    // hundredths: "2150" becomes 21.5.
    lowerTemperature?.let {
        supported += mapOf(
            "name" to "lowerSetpoint",
            "value" to mapOf(
                "value" to it.toFloat() / 100f,
                "scale" to "c"
            )
        )
    }
    upperTemperature?.let {
        supported += mapOf(
            "name" to "upperSetpoint",
            "value" to mapOf(
                "value" to it.toFloat() / 100f,
                "scale" to "c"
            )
        )
    }

    // With neither key present the payload is still sent, with an empty "supported" list.
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/thermostat-mode-detect/temperature",
        params = mapOf("supported" to supported)
    )
}

/**
 * Transforms the humidity thermostat mode comfort range from WebSocket to MQTT.
 * @param deviceMac The MAC address of the device.
 * @param websocketParams Parameters from the WebSocket message.
 * @return MqttControlMessage containing the MQTT topic and payload.
 */
@Suppress("unused")
fun transformHumiThermostatModeDetectWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // String-only inputs, as in the temperature variant; values are hundredths, so "4500" becomes
    // 45.0. No scale is attached for humidity.
    val lowerHumidity = websocketParams["humiComfortLower"] as? String
    val upperHumidity = websocketParams["humiComfortUpper"] as? String

    val supported = mutableListOf<Map<String, Any>>()
    lowerHumidity?.let {
        supported += mapOf(
            "name" to "lowerSetpoint",
            "value" to mapOf("value" to it.toFloat() / 100f)
        )
    }
    upperHumidity?.let {
        supported += mapOf(
            "name" to "upperSetpoint",
            "value" to mapOf("value" to it.toFloat() / 100f)
        )
    }

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/thermostat-mode-detect/humidity",
        params = mapOf("supported" to supported)
    )
}

/**
 * Transforms the temperature thermostat mode comfort range from WebSocket to MQTT.
 * @param deviceMac The MAC address of the device.
 * @param websocketParams Parameters from the WebSocket message.
 * @param threshold Conversion factor (default is 1.0).
 * @return MqttControlMessage containing the MQTT topic and payload.
 */
@Suppress("unused")
fun transformTempThermostatModeDetectWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1f
): MqttControlMessage {
    // This overload takes numeric values; a string value is dropped, not parsed. Dividing by
    // threshold 10 turns 215 into 21.5.
    val lowerTemperature = websocketParams["tempComfortLower"] as? Number
    val upperTemperature = websocketParams["tempComfortUpper"] as? Number

    val supported = mutableListOf<Map<String, Any>>()
    lowerTemperature?.let {
        supported += mapOf(
            "name" to "lowerSetpoint",
            "value" to mapOf(
                "value" to it.toFloat() / threshold,
                "scale" to "c"
            )
        )
    }
    upperTemperature?.let {
        supported += mapOf(
            "name" to "upperSetpoint",
            "value" to mapOf(
                "value" to it.toFloat() / threshold,
                "scale" to "c"
            )
        )
    }

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/thermostat-mode-detect/temperature",
        params = mapOf("supported" to supported)
    )
}

/**
 * Transforms the humidity thermostat mode comfort range from WebSocket to MQTT.
 * @param deviceMac The MAC address of the device.
 * @param websocketParams Parameters from the WebSocket message.
 * @param threshold Conversion factor (default is 1.0).
 * @return MqttControlMessage containing the MQTT topic and payload.
 */
@Suppress("unused")
fun transformHumiThermostatModeDetectWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1f
): MqttControlMessage {
    // With the default threshold of 1 the number passes through unchanged; a threshold of 0 gives
    // Infinity or NaN rather than an exception.
    val lowerHumidity = websocketParams["humiComfortLower"] as? Number
    val upperHumidity = websocketParams["humiComfortUpper"] as? Number

    val supported = mutableListOf<Map<String, Any>>()
    lowerHumidity?.let {
        supported += mapOf(
            "name" to "lowerSetpoint",
            "value" to mapOf("value" to it.toFloat() / threshold)
        )
    }
    upperHumidity?.let {
        supported += mapOf(
            "name" to "upperSetpoint",
            "value" to mapOf("value" to it.toFloat() / threshold)
        )
    }

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/thermostat-mode-detect/humidity",
        params = mapOf("supported" to supported)
    )
}

/**
 * Pressure is multiplied by 100 before dividing: with threshold 10, an input of 1013 gives
 * 10130.0.
 */
@Suppress("unused")
fun transformPressureThermostatModeDetectWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1f
): MqttControlMessage {
    val lowerPressure = websocketParams["pressureComfortLower"] as? Number
    val upperPressure = websocketParams["pressureComfortUpper"] as? Number

    val supported = mutableListOf<Map<String, Any>>()

    lowerPressure?.let {
        supported += mapOf(
            "name" to "lowerSetpoint",
            "value" to mapOf(
                "value" to it.toFloat() * 100f / threshold
            )
        )
    }

    upperPressure?.let {
        supported += mapOf(
            "name" to "upperSetpoint",
            "value" to mapOf("value" to it.toFloat() * 100f / threshold)
        )
    }

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/thermostat-mode-detect/barometric-pressure",
        params = mapOf("supported" to supported)
    )
}
