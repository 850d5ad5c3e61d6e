/*
 * Sends a reply for config-result messages that carried request properties, then passes the
 * payload on for parsing. Each method builds an MqttResponse with error 0, the payload unchanged,
 * the topic and the config as a map. It publishes this under the request's sequence before calling
 * the matching ThermostatSystemMqttMessageHandler parser.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.service_manager.MqttResponse

/**
 * Topic 处理器
 * 当前处理器全部实现：
 *   1. 发布响应，响应中原样带上收到的payload，不做任何处理
 *   2. 交给 [ThermostatSystemMqttMessageHandler] 解析
 */
object TopicHandler {
    /**
     * Because publishing comes first, the reply is sent even if parsing then throws; that
     * exception reaches the dispatcher's catch.
     */
    suspend fun onGlobalConfigResult(payload: String, topic: String, config: MqttMessageConfig) {
        // 先推响应，再解析
        val sequence = config.sequence
        val response = MqttResponse(
            error = 0,
            msg = "全局配置回执到达",
            data = payload,
            topic = topic,
            config = config.toMap()
        )
        ThermostatSystemMqttConfigManager.mqttManager.publishResponse(sequence, response)

        // 解析
        ThermostatSystemMqttMessageHandler.handleGlobalConfigResult(payload)
    }

    suspend fun onSystemConfigResult(systemId: String, payload: String, topic: String, config: MqttMessageConfig) {
        // 先推响应，再解析
        val sequence = config.sequence
        // data here is a map, so the receiver gets the system id taken from the topic alongside
        // the raw payload.
        val response = MqttResponse(
            error = 0,
            msg = "系统配置回执到达",
            data = mapOf("systemId" to systemId, "payload" to payload),
            topic = topic,
            config = config.toMap()
        )
        ThermostatSystemMqttConfigManager.mqttManager.publishResponse(sequence, response)

        // 解析
        ThermostatSystemMqttMessageHandler.handleSystemConfigResult(systemId, payload)
    }

    suspend fun onRoomConfigResult(systemId: String, roomId: String, payload: String, topic: String, config: MqttMessageConfig) {
        // 先推响应，再解析
        val sequence = config.sequence
        // Both ids come from the room topic, and the payload stays an unparsed string inside the
        // reply.
        val response = MqttResponse(
            error = 0,
            msg = "房间配置回执到达",
            data = mapOf("systemId" to systemId, "roomId" to roomId, "payload" to payload),
            topic = topic,
            config = config.toMap()
        )
        ThermostatSystemMqttConfigManager.mqttManager.publishResponse(sequence, response)

        // 解析
        ThermostatSystemMqttMessageHandler.handleRoomConfigResult(systemId, roomId, payload)
    }
}
