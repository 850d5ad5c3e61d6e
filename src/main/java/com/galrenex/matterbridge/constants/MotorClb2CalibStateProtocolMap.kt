/*
 * Maps motor calibration state between websocket integers and MQTT strings: 0 is "calibration", 1
 * is "normal", and any other value gives null.
 */
package com.galrenex.matterbridge.constants

enum class MotorClb2CalibStateProtocolMap(
    val websocket: Int,
    val mqtt: String
) {
    Calibration(0, "calibration"),
    Normal(1, "normal");

    companion object {
        fun mqtt2Ws(value: String) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
