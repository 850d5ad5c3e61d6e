/*
 * Maps occupancy between websocket 0/1 and MQTT false/true. Each boolean has an entry, so only
 * ws2Mqtt can return null, for unlisted integers.
 */
package com.galrenex.matterbridge.constants

enum class Human2OccupancyProtocolMap(val websocket: Int, val mqtt: Boolean) {
    NoOccupancy(0, false),
    Occupancy(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean): Int? =
            entries.find { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int): Boolean? =
            entries.find { it.websocket == value }?.mqtt
    }
}
