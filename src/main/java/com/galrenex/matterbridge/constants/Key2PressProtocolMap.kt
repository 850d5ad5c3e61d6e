/*
 * Converts press kinds between websocket codes 0, 1, 2 and MQTT names. For example, ws2Mqtt(1)
 * returns "doublePress", and an unknown code or name gives null.
 */
package com.galrenex.matterbridge.constants

enum class Key2PressProtocolMap(val websocket: Int, val mqtt: String) {
    SinglePress(0, "singlePress"),
    DoublePress(1, "doublePress"),
    LongPress(2, "longPress");

    companion object {
        fun mqtt2Ws(value: String): Int? =
            entries.find { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int): String? =
            entries.find { it.websocket == value }?.mqtt
    }
}
