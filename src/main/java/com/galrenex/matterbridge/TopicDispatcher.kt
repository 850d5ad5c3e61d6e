/*
 * Routes each incoming MQTT v5 message to a TopicHandler callback picked by its topic, doing the
 * work on a fresh coroutine on the Default dispatcher so the caller is not blocked. The
 * reqSequence and reqClientId user properties are packed into an MqttMessageConfig for the
 * handlers that take it. Empty payloads are dropped, and exceptions are logged rather than
 * rethrown.
 */
package com.galrenex.matterbridge

import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.matterbridge.constants.MqttClientInfo
import com.galrenex.matterbridge.utils.isEwelinkUpdateTopic
import com.galrenex.matterbridge.utils.replaceDeviceMac2Wildcard
import com.galrenex.matterbridge.utils.replaceFabricId2Wildcard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.MqttMessage

const val TAG = "TopicDispatcher"

fun distributeMessage(topic: String, message: MqttMessage) {
    // Each call builds its own scope, so several messages may be handled at the same time and
    // finish in any order.
    CoroutineScope(Dispatchers.Default).launch {
        try {
            Logger.d(TAG, "Message arrived message ${topic} ${message}")
            val payload = message.payload.decodeToString()
            Logger.d(TAG, "Message arrived payload ${payload}")
            // An absent user property becomes an empty string, so MqttMessageConfig never receives
            // null here.
            val reqSequence = message.properties.userProperties.find { it.key == "reqSequence" }?.value ?: ""
            val reqClientId = message.properties.userProperties.find { it.key == "reqClientId" }?.value ?: ""
            val config = MqttMessageConfig(reqSequence, reqClientId)
            Logger.d(TAG, "Message arrived on ${topic} config: $config")
            if (payload == "") {
                Logger.i(TAG, "payload is empty: ${payload}")
                return@launch
            }
            when {
                // Branches are tried in order and the first match wins. Fixed topics compare
                // exactly, while fabric and device topics first have their fabric id or MAC
                // segment replaced by a wildcard, so one pattern matches every fabric or device. A
                // topic that matches no branch is ignored.
                topic == MqttClientInfo.Topic.Availability.topic -> {
                    TopicHandler.onAvailability(payload)
                }
                topic == MqttClientInfo.Topic.Commissioning.topic -> {
                    TopicHandler.onCommissioning(payload, config)
                }
                topic.replaceFabricId2Wildcard() == MqttClientInfo.Topic.FabricInformation.topic -> {
                    TopicHandler.onFabricInformation(payload)
                }
                topic == MqttClientInfo.Topic.FabricAdded.topic -> {
                    TopicHandler.onFabricAdded(payload)
                }
                topic.replaceFabricId2Wildcard() == MqttClientInfo.Topic.FabricDeleted.topic -> {
                    TopicHandler.onFabricDeleted(payload, config)
                }
                topic.replaceDeviceMac2Wildcard() == MqttClientInfo.Topic.DeviceInformation.topic -> {
                    TopicHandler.onDeviceInformation(payload, config)
                }
                topic.isEwelinkUpdateTopic() -> {
                    TopicHandler.onEwelinkDeviceUpdate(topic, payload, config)
                }
                topic == MqttClientInfo.Topic.MediaSpeakerUpdateSound.topic -> {
                    TopicHandler.onMediaSpeakerUpdateSound(topic, payload)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "distributeMessage Error: $e")
        }
        // Cancels the one-off scope once handling of this message ends.
        this.cancel()
    }
}
