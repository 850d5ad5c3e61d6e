/*
 * Converts smoke state between websocket 0/1 and MQTT booleans; ws2Mqtt gives null for any other
 * integer.
 */
package com.galrenex.matterbridge.constants

enum class SmokeMqttWSProtocolMap(
    val websocket: Int,
    val mqtt: Boolean
) {
    NoSmoke(0, false),
    Smoke(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
