/*
 * Maps light mode strings between websocket and MQTT form, with each entry pairing one value from
 * each side.
 */
package com.galrenex.matterbridge.constants

enum class LightMode2LTypeProtocolMap(
    val websocket: String,
    val mqtt: String
) {
    RGB("color", "rgb"),
    CCT("white", "cct");

    companion object {
        /**
         * Matching is exact, so unknown or differently cased input yields null.
         */
        fun mqtt2Ws(value: String) = entries.firstOrNull { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: String) = entries.firstOrNull { it.websocket == value }?.mqtt
    }
}
