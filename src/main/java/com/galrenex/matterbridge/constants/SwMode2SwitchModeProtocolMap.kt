/*
 * Maps switch modes between websocket codes and MQTT strings; matching is case-sensitive, so
 * "FOLLOW" gives 1 but "follow" gives null.
 */
package com.galrenex.matterbridge.constants

enum class SwMode2SwitchModeProtocolMap(val websocket: Int, val mqtt: String) {
    Follow(1, "FOLLOW"),
    Edge(2, "EDGE"),
    Pulse(3, "PULSE");

    companion object {
        fun mqtt2Ws(value: String) = entries.firstOrNull { it.mqtt == value }?.websocket
        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
