/*
 * Startup mode, with a local digit code and a protocol word for each value.
 */
package com.galrenex.common.manager.hardware.relay

enum class StartupMode(val local: String, val protocol: String) {
    OFF("0", "off"),
    ON("1", "on"),
    STAY("2", "stay");

    /**
     * Unmatched input falls back to OFF, e.g. fromLocal("3") gives OFF.
     */
    companion object {
        fun fromLocal(local: String): StartupMode {
            return entries.find { it.local == local } ?: OFF
        }
        
        fun fromProtocol(protocol: String): StartupMode {
            return entries.find { it.protocol == protocol } ?: OFF
        }
    }
}
