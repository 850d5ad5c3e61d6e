/*
 * Wraps one optional inching setting; the setting value may be null.
 */
package com.galrenex.zigbee.config

data class DeviceToggleInchingSetting(
    val toggleInchingSetting: SettingValue?
)
