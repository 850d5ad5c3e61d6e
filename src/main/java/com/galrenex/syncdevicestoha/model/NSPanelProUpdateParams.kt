/*
 * Holds optional NSPanelPro settings and flattens them into a string-keyed map through toMap, with
 * one entry per property.
 */
package com.galrenex.syncdevicestoha.model

import com.galrenex.common.manager.hardware.relay.RelayManager

data class NSPanelProUpdateParams(
    val screen_brightness: Int? = null,
    val screen_state: String? = null,
    val microphone_mute: String? = null,
    val security_mode: String? = null,
    val permit_join: String? = null,
    val restart: String? = null,
    val volume: Int? = null,
    val auto_brightness_state: String? = null,
    val proximity_wake: String? = null,
    val switches: List<*>? = null
) {
    /**
     * Every key except switches is always written, even when its value is null, so a reader gets
     * null rather than a missing key. Switches is left out entirely, not set to null, when relays
     * are unsupported, and the relay check runs again on each call.
     */
    fun toMap(): Map<String, Any?> {
        return buildMap {
            this["screen_brightness"] = screen_brightness
            this["screen_state"] = screen_state
            this["microphone_mute"] = microphone_mute
            this["security_mode"] = security_mode
            this["permit_join"] = permit_join
            this["restart"] = restart
            this["volume"] = volume
            this["auto_brightness_state"] = auto_brightness_state
            this["proximity_wake"] = proximity_wake

            // Relay switches are only reported on hardware that has relays
            if (RelayManager.isSupportRelay()){
                this["switches"] = switches
            }
        }
    }
}
