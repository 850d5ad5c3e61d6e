/*
 * Maps each strip light mode between its websocket integer code and its MQTT string, for example
 * "cct" gives 2 and unknown values give null.
 */
package com.galrenex.matterbridge.constants

enum class StripLightMode2ModeProtocolMap(val websocket: Int, val mqtt: String) {
    RGB(1, "rgb"),
    CCT(2, "cct"),
    WHITE(3, "bright");

    companion object {
        fun mqtt2Ws(value: String) = entries.firstOrNull { it.mqtt == value}?.websocket
        fun ws2Mqtt(value: Int) = entries.firstOrNull { it.websocket == value}?.mqtt
    }
}
