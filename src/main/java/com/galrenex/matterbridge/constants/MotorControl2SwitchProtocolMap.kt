/*
 * Maps motor commands between websocket switch words and MQTT words, so "on" becomes "open" and
 * "pause" becomes "stop"; unknown words give null.
 */
package com.galrenex.matterbridge.constants

enum class MotorControl2SwitchProtocolMap(
    val websocket: String,
    val mqtt: String
) {
    Open("on", "open"),
    Close("off", "close"),
    Stop("pause", "stop");

    companion object {
        fun mqtt2Ws(value: String) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: String) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
