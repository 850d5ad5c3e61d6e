/*
 * Holds supported codes and a notification threshold, each as raw strings.
 */
package com.galrenex.zigbee.config

data class DeviceNotificationSettings(
    val supported_codes: String,
    val notification_threshold: String,
)
