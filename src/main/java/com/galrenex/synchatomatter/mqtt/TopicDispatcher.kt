/*
 * Routes each incoming MQTT message to a TopicHandler method chosen by its topic.
 * distributeMessage decodes the payload and reads the reqSequence and reqClientId user properties
 * into an MqttMessageConfig. It drops empty payloads and then picks one handler. All of this runs
 * on a background coroutine, so the caller is not blocked.
 */
package com.galrenex.synchatomatter.mqtt

import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.synchatomatter.utils.replaceWildcard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.MqttMessage

private const val TAG = "HAToMatter_TopicDispatcher"

/**
 * 根据不同的话题派发不同的消息
 */
fun distributeMessage(topic: String, message: MqttMessage) {
    // Each message gets a fresh scope on the Default dispatcher, so messages may be handled in
    // parallel and out of arrival order.
    CoroutineScope(Dispatchers.Default).launch {
        try {
            val payload = message.payload.decodeToString()

            // A missing user property falls back to an empty string, so the config is built even
            // when the sender sets neither property.
            val reqSequence = message.properties.userProperties.firstOrNull { it.key == "reqSequence" }?.value ?: ""
            val reqClientId =  message.properties.userProperties.firstOrNull { it.key == "reqClientId" }?.value ?: ""
            val config = MqttMessageConfig(reqSequence, reqClientId)

            Logger.d(TAG, "Message arrived on $topic config: $config")

            // An empty payload is logged and dropped before any handler runs.
            if (payload == "") {
                Logger.i(TAG, "payload is empty: $payload")
                return@launch
            }

            when {
                // Only the Response and SyncDeviceResult branches pass the config on, and a topic
                // that matches no branch is ignored.
                topic == MqttClientInfo.Topic.Availability.topic -> {
                    TopicHandler.onAvailability(payload)
                }
                // 设备控制
                topic == MqttClientInfo.Topic.Response.topic -> {
                    TopicHandler.onResponse(payload, config)
                }
                // 设备状态上报
                topic.contains(MqttClientInfo.Topic.Event.topic.replaceWildcard()) -> {
                    // The Event topic is matched by substring against replaceWildcard's result
                    // rather than by equality, so any topic containing that text routes here.
                    TopicHandler.onEvent(payload)
                }
                topic == MqttClientInfo.Topic.SyncDeviceResult.topic -> {
                    TopicHandler.onDeviceSyncResult(payload, config)
                }
            }

        } catch (e: Exception) {
            // Any exception, including one thrown by a handler, is logged here and not rethrown.
            Logger.e(TAG, "distributeMessage Error: $e")
        }

        // The scope is created per message, so it is cancelled once handling ends.
        this.cancel()
    }
}
