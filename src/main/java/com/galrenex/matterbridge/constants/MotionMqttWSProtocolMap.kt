/*
 * Converts motion state between websocket 0/1 and MQTT booleans; ws2Mqtt(2) returns null because
 * no entry matches.
 */
package com.galrenex.matterbridge.constants

enum class MotionMqttWSProtocolMap(
    val websocket: Int,
    val mqtt: Boolean
) {
    NoMotion(0, false),
    Motion(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
