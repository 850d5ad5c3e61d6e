/*
 * Maps motor turn commands between websocket codes 0, 1 and 2 and the MQTT strings stop, open and
 * close; unmatched input returns null.
 */
package com.galrenex.matterbridge.constants

enum class MotorControl2MotorTurnProtocolMap(
    val websocket: Int,
    val mqtt: String
) {
    Stop(0, "stop"),
    Open(1, "open"),
    Close(2, "close");

    companion object {
        fun mqtt2Ws(value: String) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
