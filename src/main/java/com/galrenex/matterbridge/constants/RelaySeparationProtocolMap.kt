/*
 * Converts the relay separation setting between websocket 0/1 and MQTT booleans; both lookups
 * return null when nothing matches.
 */
package com.galrenex.matterbridge.constants

enum class RelaySeparationProtocolMap(
    val websocket: Int,
    val mqtt: Boolean
) {
    Disabled(0, false),
    Enabled(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
