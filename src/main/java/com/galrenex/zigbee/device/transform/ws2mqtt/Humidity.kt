package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

// Split the correction params (humidity, temperature, pressure) into
// separate entries of websocketParamsList, skipping those not present
internal fun checkTransformCorrectionWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>,
) {
    // Each set is one group; every non-empty group becomes its own entry so each correction is
    // sent separately.
    val params = listOf(
        setOf("humCorrection"),
        setOf("tempCorrection"),
        setOf("pressureCorrection"),
    )
    for (item in params) {
        val mergedConfigure = mutableMapOf<String, Any?>()
        for ((key, value) in websocketParams) {
            if (item.contains(key)) {
                mergedConfigure[key] = value
            }
        }
        // Groups with no matching key are skipped, so input without corrections adds nothing.
        if (mergedConfigure.isNotEmpty()) {
            websocketParamsList.add(mergedConfigure)
        }
    }
}

/**
 * Parse humidity correction string to float value
 *
 * ```json
 * {"humCorrection":"-1.5"} -> -1.5
 * ```
 */
internal fun transformHumCorrectionWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
): MqttControlMessage {
    // The value must be a String; a numeric value throws ClassCastException, and a non-numeric
    // string makes toFloat throw NumberFormatException.
    val value = websocketParams["humCorrection"] as String
    val topic = "zigbee/device/$deviceMac/configure/humidity"
    return MqttControlMessage(
        topic = topic,
        params = mapOf(
            "calibration" to mapOf(
                "value" to value.toFloat(),
            )
        )
    )
}

/**
 * Convert humidity correction by dividing it by threshold
 *
 * ```json
 * {"humCorrection":-100}, threshold 100 -> -1.0
 * ```
 *
 * @param threshold divisor, default 1
 */
internal fun transformHumCorrectionWebSocket2MqttWithThreshold(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1f,
): MqttControlMessage {
    // Accepts any Number; e.g. -100 with threshold 100 gives -1.0, and a zero threshold yields
    // infinity or NaN.
    val value = websocketParams["humCorrection"] as Number
    val topic = "zigbee/device/$deviceMac/configure/humidity"
    return MqttControlMessage(
        topic = topic,
        params = mapOf(
            "calibration" to mapOf(
                "value" to (value.toFloat() / threshold),
            )
        )
    )
}
