/*
 * Immutable value that pairs a device identifier with an MqttStatus for one update.
 */
package com.galrenex.matterbridge.model

data class UpdateProperty(
    val deviceId: String,
    val mqttStatus: MqttStatus
)
