/*
 * Holds device state readings such as volume, illuminance, screen and proximity settings; switches
 * is null unless given.
 */
package com.galrenex.syncdevicestoha.model

data class NSPanelProInformationExtraInfo(val volume: Int, val illuminance: Float, val screen_brightness: Int, val screen_state: String, val microphone_mute: String, val security_mode: String, val auto_brightness_state: String, val proximity_wake: String, val proximity_detect: String, val switches: List<*>? = null) {
}
