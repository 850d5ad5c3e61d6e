/*
 * Routes each incoming MQTT message to a handler chosen by its topic, inside a new coroutine on
 * the default dispatcher so the caller does not wait. The payload is decoded as text, and two user
 * properties are gathered into a request config that handlers receive for their replies. For
 * topics that carry JSON, Gson parses the payload into the model type tied to that topic.
 * Exceptions raised along the way are logged and swallowed.
 */
package com.galrenex.syncdevicestoha.mqtt

import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.syncdevicestoha.model.AudioUpdateParams
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.MqttMessage

private const val TAG = "SyncDevicesToHAManager[MQTTConfigManager]"

internal fun distributeMessage(topic: String, message: MqttMessage) {
    CoroutineScope(Dispatchers.Default).launch {
        try {
            Logger.d(TAG, "Message arrived message $message")
            val payloadByteArray = message.payload
            val payload = payloadByteArray.decodeToString()
            Logger.d(TAG, "Message arrived payload $payload")

            // The !! makes a missing "reqSequence" or "reqClientId" property throw, so such a
            // message goes to the catch and is dropped before any handler runs.
            val reqSequence =
                message.properties.userProperties
                    .firstOrNull { it.key == "reqSequence" }!!.value
            val reqClientId =
                message.properties.userProperties
                    .firstOrNull { it.key == "reqClientId" }!!.value
            val config =
                MqttMessageConfig(
                    reqSequence,
                    reqClientId,
                )
            Logger.d(TAG, "Message arrived on $topic config: $config")

            // Config is built before this check, so an empty payload that also lacks the
            // properties is caught as an exception rather than logged here.
            if (payload == "") {
                Logger.i(TAG, "payload is empty: $payload")
                return@launch
            } else {
                // Only this topic is matched by containment: "a/b/#" becomes "a/b", which matches
                // "a/b/x". All the others need an exact match, and a topic matching none of them
                // is ignored.
                if (topic.contains(replaceWildcard(SyncDevicesToHASubTopic.CUBE_CONNECTOR_HA_EVENT.topic))) {
                    TopicHandler.onCubeEvent(payload)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_SUPPORT_DEVICE_LIST.topic) {
                    val packet = Gson().fromJson(payload, HAReadDeviceListResponse::class.java)
                    TopicHandler.onHASupportDeviceReadResult(packet, topic, config)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_DEVICE_SYNC_LIST_UPDATED.topic) {
                    ServiceManager.syncToHAService?.onHAMQTTDeviceSyncResUpdated(payload)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_DEVICE_SYNC_LIST_RESULT.topic) {
                    val packet = Gson().fromJson(payload, DeviceSyncResultPayload::class.java)
                    TopicHandler.onDeviceSyncResult(packet, topic, config)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_DELETE_RESULT.topic) {
                    val packet = Gson().fromJson(payload, HandleSyncDevice2HAResponseMsg::class.java)
                    TopicHandler.onHandleHADeletedResponse(packet, topic, config)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_READ_NSP_PRO_INFORMATION.topic) {
                    // Read requests use only the config, not the payload, though the payload must
                    // still be non-empty to reach this branch.
                    TopicHandler.sendReadNSPanelProInformationResult(config)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_UPDATE_NSP_PRO_INFORMATION.topic) {
                    val packet = Gson().fromJson(payload, NSPanelProUpdateParams::class.java)
                    TopicHandler.updateNSPanelPro(packet, config)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_READ_AUDIO_INFORMATION.topic) {
                    TopicHandler.sendReadAudioInformationResult(config)
                } else if (topic == SyncDevicesToHASubTopic.HA_MQTT_UPDATE_AUDIO_INFORMATION.topic) {
                    val packet = Gson().fromJson(payload, AudioUpdateParams::class.java)
                    TopicHandler.updateAudio(packet, config)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "处理 distributeMessage 异常 reason：$e")
        }
        // Cancels this coroutine's own job after handling, including after a caught exception; the
        // empty-payload return skips this line.
        this@launch.cancel()
    }
}

// Strips the trailing multi-level wildcard so the topic can be matched by prefix
private fun replaceWildcard(topic: String): String {
    return topic.replace("/#", "")
}
