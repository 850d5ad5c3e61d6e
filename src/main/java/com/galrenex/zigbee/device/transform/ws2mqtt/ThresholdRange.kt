/*
 * Turns websocket threshold-range settings into MQTT report-setting messages for temperature,
 * humidity and barometric pressure. The check function splits one params map into a separate map
 * for each sensor kind and appends each map to the caller's list. Each transform function reads
 * all three keys of one kind, scales the range into the threshold value, and sends it on a
 * configure topic built from the device MAC.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

// Splits the threshold settings into one params map per sensor kind that has any of its keys present
fun checkTransformThresholdRangeWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    listOf(
        setOf("tempThresholdRange", "tempIntervalMin", "tempIntervalMax"),
        setOf("humiThresholdRange", "humiIntervalMin", "humiIntervalMax"),
        setOf("pressureThresholdRange", "pressureIntervalMin", "pressureIntervalMax"),
    ).forEach {
        // Only keys of the current kind are kept, and a kind with none of its keys adds nothing,
        // so {tempThresholdRange, humiIntervalMin} appends two maps: one holding the temperature
        // key and one holding the humidity key.
        websocketParams.filterKeys(it::contains).takeIf(Map<*, *>::isNotEmpty)
            ?.let(websocketParamsList::add)
    }
}

fun transformTempThresholdRangeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1.0f
): MqttControlMessage {
    // Each of these `!!` reads throws if its key is absent or null, so a partial map from the
    // check function fails here.
    val tempThresholdRange = websocketParams["tempThresholdRange"]!!
    val tempIntervalMin = websocketParams["tempIntervalMin"]!!
    val tempIntervalMax = websocketParams["tempIntervalMax"]!!

    // The range is parsed from its string form, so "0.5" with the default divisor of 1.0 gives 0.5
    // * 100 / 1 = 50.0, and a divisor of 10 gives 5.0. Non-numeric text throws
    // NumberFormatException.
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/temperature",
        mapOf(
            "reportSetting" to mapOf(
                "threshold" to (tempThresholdRange.toString().toFloat() * 100f / threshold),
                "minInterval" to tempIntervalMin,
                "maxInterval" to tempIntervalMax,
            ),
        ),
    )
}

fun transformHumiThresholdRangeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1.0f
): MqttControlMessage {
    val humiThresholdRange = websocketParams["humiThresholdRange"]!!
    val humiIntervalMin = websocketParams["humiIntervalMin"]!!
    val humiIntervalMax = websocketParams["humiIntervalMax"]!!

    // Uses the same scaling as temperature, so "2" gives 200.0 with the default divisor.
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/humidity",
        mapOf(
            "reportSetting" to mapOf(
                "threshold" to (humiThresholdRange.toString().toFloat() * 100f / threshold),
                "minInterval" to humiIntervalMin,
                "maxInterval" to humiIntervalMax,
            ),
        ),
    )
}

fun transformPressureThresholdRangeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1.0f
): MqttControlMessage {
    val pressureThresholdRange = websocketParams["pressureThresholdRange"]!!
    val pressureIntervalMin = websocketParams["pressureIntervalMin"]!!
    val pressureIntervalMax = websocketParams["pressureIntervalMax"]!!

    // The pressure topic segment is "barometric-pressure", not a bare sensor name.
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/barometric-pressure",
        mapOf(
            "reportSetting" to mapOf(
                "threshold" to (pressureThresholdRange.toString().toFloat() * 100f / threshold),
                "minInterval" to pressureIntervalMin,
                "maxInterval" to pressureIntervalMax,
            ),
        ),
    )
}
