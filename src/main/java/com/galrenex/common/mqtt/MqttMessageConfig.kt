/*
 * Holds a message's sequence and client ID; toMap returns both under the keys "sequence" and
 * "clientId".
 */
package com.galrenex.common.mqtt

/**
 * MQTT消息配置类
 *
 */
data class MqttMessageConfig(
    val sequence: String,
    val clientId: String
) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "sequence" to sequence,
            "clientId" to clientId
        )
    }
}
