package com.galrenex.zigbee.device

/**
 * MQTT控制消息数据类
 */
data class MqttControlMessage(
    val topic: String,
    val params: Map<String, Any?>
)
