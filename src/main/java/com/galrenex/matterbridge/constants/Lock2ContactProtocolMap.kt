/*
 * Converts contact state between websocket 0/1 and MQTT false/true; ws2Mqtt returns null for any
 * other integer.
 */
package com.galrenex.matterbridge.constants

enum class Lock2ContactProtocolMap(
    val websocket: Int,
    val mqtt: Boolean
) {
    NoContact(0, false),
    Contact(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
