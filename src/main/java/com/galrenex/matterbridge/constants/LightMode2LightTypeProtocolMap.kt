/*
 * Maps light modes between an integer websocket code and an MQTT string; lookups return null when
 * no entry matches.
 */
package com.galrenex.matterbridge.constants

enum class LightMode2LightTypeProtocolMap(
    val websocket: Int,
    val mqtt: String
) {
    RGB(1, "rgb"),
    CCT(2, "cct");

    companion object {
        fun mqtt2Ws(value: String) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
