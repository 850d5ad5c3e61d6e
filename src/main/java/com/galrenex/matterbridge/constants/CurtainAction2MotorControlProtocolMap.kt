/*
 * Translates curtain commands between websocket and MQTT strings. Only Pause differs: "pause" maps
 * to "stop" and back. Unknown or differently cased strings return null.
 */
package com.galrenex.matterbridge.constants

enum class CurtainAction2MotorControlProtocolMap(val websocket: String, val mqtt: String) {
    Open("open", "open"),
    Pause("pause", "stop"),
    Close("close", "close");

    companion object {
        fun mqtt2Ws(value: String): String? =
            entries.find { it.mqtt == value }?.websocket

        fun ws2Mqtt(value: String): String? =
            entries.find { it.websocket == value }?.mqtt
    }
}
