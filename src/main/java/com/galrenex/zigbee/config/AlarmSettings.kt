/*
 * Groups an alarm's ring, enable, action, volume, duration and light options, all stored as
 * strings.
 */
package com.galrenex.zigbee.config

data class AlarmSettings(val ring: String, val enable: String, val action: String, val volumeLevel: String, val duration: String, val enableLight: String)
