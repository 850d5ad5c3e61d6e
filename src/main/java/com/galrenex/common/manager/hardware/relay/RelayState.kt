/*
 * Translates relay on/off between local codes and protocol words.
 */
package com.galrenex.common.manager.hardware.relay

enum class RelayState(val local: String, val protocol: String) {
    OFF("0", "off"),
    ON("1", "on");

    /**
     * Both lookups match exactly and are case-sensitive; unmatched input gives null, e.g.
     * fromProtocol("ON").
     */
    companion object {
        fun fromLocal(local: String): RelayState? {
            return entries.find { it.local == local }
        }
        
        fun fromProtocol(protocol: String): RelayState? {
            return entries.find { it.protocol == protocol }
        }
    }
}
