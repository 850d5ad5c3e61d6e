/*
 * Turns a numeric connection-state string into a status that carries a protocol string.
 */
package com.galrenex.localweb.web.modules.ha.model

internal enum class HAMQTTConnectedStatus(val protocol: String) {
    Connected("connected"),

    NotConnected("notConnected"),

    Disconnected("disconnected"),

    ;

    companion object {
        fun fromConnectedState(state: String?): HAMQTTConnectedStatus {
            // Null and every value other than "0" or "1", such as "3", give NotConnected.
            return when (state) {
                "0" -> Connected
                "1" -> Disconnected
                "2" -> NotConnected
                else -> NotConnected
            }
        }
    }
}
