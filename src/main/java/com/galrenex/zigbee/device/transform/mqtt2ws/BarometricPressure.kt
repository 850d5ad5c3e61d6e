/*
 * Converts a barometric pressure reading from an MQTT update into WebSocket parameters. Each
 * function scales the raw number and passes every result through the caller's converter, so
 * rounding and formatting stay with the caller, and each also copies the update's sequence as
 * trigTime.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformPressureMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    converter: (Float) -> Any
) {
    val barometricPressure = updateStatus.message["barometricPressure"] as Number
    // Example: a raw 10132 becomes 101.32, and 101.32 / 1.33322 gives about 76.0 for pressureM.
    val pressureKPa = barometricPressure.toFloat() / 100.0f
    val pressureMmhg = pressureKPa / 1.33322f

    webSocketParams.putAll(
        mapOf(
            "pressure"  to converter(pressureKPa),
            "pressureM" to converter(pressureMmhg),
            "trigTime"  to updateStatus.config.sequence,
            "ASYNC"     to 2
        )
    )
}

fun transform1779PressureMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    converter: (Double) -> Any
) {
    val barometricPressure = updateStatus.message["barometricPressure"] as Number
    // This variant divides by 1000 instead and sends no pressureM; for example, a raw 101325
    // becomes 101.325.
    val pressureKPa = barometricPressure.toDouble() / 1000.0

    webSocketParams.putAll(
        mapOf(
            "pressure"  to converter(pressureKPa),
            "trigTime"  to updateStatus.config.sequence,
            "ASYNC"     to 2
        )
    )
}
