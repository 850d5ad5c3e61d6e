/*
 * Maps the water leak state between websocket codes 0 and 1 and MQTT booleans; any other integer
 * gives null.
 */
package com.galrenex.matterbridge.constants

enum class Water2WaterLeakProtocolMap(val websocket: Int, val mqtt: Boolean) {
    NoWaterLeak(0, false),
    WaterLeak(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean) = entries.firstOrNull { it.mqtt == value }?.websocket
        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
