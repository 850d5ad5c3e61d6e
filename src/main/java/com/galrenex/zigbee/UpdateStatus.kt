/*
 * Bundles a device MAC, its topic, the decoded message map and the MQTT config as one value.
 */
package com.galrenex.zigbee

import com.galrenex.common.mqtt.MqttMessageConfig

data class UpdateStatus(
    val deviceMac: String,
    val topic: String,
    val message: Map<String, Any>,
    val config: MqttMessageConfig
)
