/*
 * Maps motion between websocket 0/1 and MQTT false/true. mqtt2Ws cannot return null because both
 * booleans have entries, while ws2Mqtt(5) returns null.
 */
package com.galrenex.matterbridge.constants

enum class Human2MotionProtocolMap(val websocket: Int, val mqtt: Boolean) {
    NoMotion(0, false),
    Motion(1, true);

    companion object {
        fun mqtt2Ws(value: Boolean): Int? =
            entries.find { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int): Boolean? =
            entries.find { it.websocket == value }?.mqtt
    }
}
