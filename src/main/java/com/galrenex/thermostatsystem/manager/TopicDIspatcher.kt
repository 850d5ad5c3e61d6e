/*
 * Routes each incoming MQTT message to a handler by topic, on a new background coroutine, so the
 * caller returns at once. The reqSequence and reqClientId user properties become a request config
 * only when both are present. Config-result topics with a config go through TopicHandler, which
 * replies before parsing; all other matched cases go straight to
 * ThermostatSystemMqttMessageHandler.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttMessageConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.MqttMessage

private const val TAG = "ThermostatSystemManager[TopicDispatcher]"

// 分发 topic 到对应的处理函数
internal fun distributeMessage(topic: String, message: MqttMessage) {
    // 使用协程在后台处理所有topic消息
    CoroutineScope(Dispatchers.Default).launch {
        // Each message gets its own scope on the Default dispatcher, so several messages can be
        // handled at once and may finish out of arrival order.
        Logger.d(TAG,"Message arrived message $message")
        // decodeToString reads UTF-8 and replaces malformed bytes instead of throwing.
        val payload = message.payload.decodeToString()
        Logger.d(TAG,"Message arrived payload $payload")

        // 从client发送的消息中获取一些配置信息
        // 如果获取失败，只需要payload，不需要发送响应
        val reqSequence = message.properties.userProperties.find { it.key == "reqSequence" }?.value
        val reqClientId = message.properties.userProperties.find { it.key == "reqClientId" }?.value
        // For example, reqSequence without reqClientId gives a null config, and no reply is
        // published.
        val config = if (reqSequence != null && reqClientId != null) {
            MqttMessageConfig(reqSequence, reqClientId)
        } else {
            null
        }

        Logger.d(TAG,"Message arrived on $topic config: $config")

        // payload 不能为空
        if (payload.isEmpty()) {
            Logger.i(TAG, "payload is empty: $payload")
            // An empty payload stops before any handler, even when a config is present, so no
            // reply goes out.
            return@launch
        }

        try {
            // 分发topic到对应的处理函数
            when {
                // Branches are tried in order and the first match wins; matches needs the whole
                // topic and each [^/]+ is one level, so cube-thermostat/s1/config-result hits the
                // system branch and cube-thermostat/s1/room/r2/config-result only the room branch.
                topic == ThermostatSubTopic.PLUGIN_AVAILABILITY.topic -> {
                    ThermostatSystemMqttMessageHandler.handleAvailability(payload)
                }

                // This is plain string equality with the subscription topic after each + becomes
                // *, so only that literal topic is taken.
                topic == ThermostatSubTopic.GLOBAL_CONFIG_RESULT.topic.replace("+", "*") -> {
                    if (config != null) {
                        TopicHandler.onGlobalConfigResult(payload, topic, config)
                    } else {
                        ThermostatSystemMqttMessageHandler.handleGlobalConfigResult(payload)
                    }
                }

                topic.matches(Regex("cube-thermostat/[^/]+/config-result")) -> {
                    val systemId = ThermostatSystemMqttMessageHandler.extractSystemId(topic)

                    if (config != null) {
                        TopicHandler.onSystemConfigResult(systemId, payload, topic, config)
                    } else {
                        ThermostatSystemMqttMessageHandler.handleSystemConfigResult(systemId, payload)
                    }
                }

                topic.matches(Regex("cube-thermostat/[^/]+/room/[^/]+/config-result")) -> {
                    val (systemId, roomId) = ThermostatSystemMqttMessageHandler.extractSystemAndRoomId(topic)

                    if (config != null) {
                        TopicHandler.onRoomConfigResult(systemId, roomId, payload, topic, config)
                    } else {
                        ThermostatSystemMqttMessageHandler.handleRoomConfigResult(systemId, roomId, payload)
                    }
                }

                // Action and room config topics never get a reply, even when a config is present.
                topic.matches(Regex("cube-thermostat/[^/]+/room/[^/]+/action")) -> {
                    val (systemId, roomId) = ThermostatSystemMqttMessageHandler.extractSystemAndRoomId(topic)
                    ThermostatSystemMqttMessageHandler.handleRoomAction(systemId, roomId, payload)
                }

                topic.matches(Regex("cube-thermostat/[^/]+/action")) -> {
                    val systemId = ThermostatSystemMqttMessageHandler.extractSystemId(topic)
                    ThermostatSystemMqttMessageHandler.handleSystemAction(systemId, payload)
                }

                topic.matches(Regex("cube-thermostat/[^/]+/room/[^/]+/config")) -> {
                    val (systemId, roomId) = ThermostatSystemMqttMessageHandler.extractSystemAndRoomId(topic)
                    ThermostatSystemMqttMessageHandler.handleRoomConfigUpdate(systemId, roomId, payload)
                }

                else -> {
                    Logger.d(TAG,"Unhandled topic: $topic")
                }
            }

        } catch (e: Exception) {
            // Exceptions from extraction, parsing or publishing end here, and the message is
            // dropped after logging.
            Logger.e(TAG, "Error handling message on topic $topic: ${e.message}")
            e.printStackTrace()
        }

        // 消息处理完成，取消当前协程
        cancel()
    }
}
