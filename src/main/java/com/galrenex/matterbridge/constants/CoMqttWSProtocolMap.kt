/*
 * Converts a flag between websocket integers 0/1 and MQTT booleans false/true. ws2Mqtt returns
 * null for any other integer, such as 2.
 */
package com.galrenex.matterbridge.constants

enum class CoMqttWSProtocolMap(val websocket: Int, val mqtt: Boolean) {
    NoCo(0, false),
    Co(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean): Int? =
            entries.find { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int): Boolean? =
            entries.find { it.websocket == value }?.mqtt
    }
}
