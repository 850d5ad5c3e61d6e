/*
 * Bridges MQTT traffic between the cube connector, the HA side and the local managers for NSPanel
 * Pro and the speaker. Connection-state events are parsed from JSON and normalized before they
 * reach SyncDevicesToHAManager. HA replies (device list, sync result, deletion) become
 * MqttResponse objects, each published under the sequence number of its request. NSPanel Pro and
 * speaker read or update requests go to their managers, and any results are published on fixed
 * topics. The reqSequence and reqClientId user properties copied from the request config let the
 * requester match each reply.
 */
package com.galrenex.syncdevicestoha.mqtt

import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.syncdevicestoha.SyncDevicesToHAManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.audio.AudioManager
import com.galrenex.syncdevicestoha.model.AudioEvent
import com.galrenex.syncdevicestoha.model.AudioUpdateParams
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams
import com.google.gson.Gson
import org.eclipse.paho.mqttv5.common.packet.UserProperty

internal object TopicHandler {
    suspend fun onCubeEvent(payload: String) {
        try {
            // A malformed payload throws and is caught below, while JSON null parses to null and
            // is handled next, so no failure leaves this method.
            val cubeEventData = Gson().fromJson(payload, CubeEventData::class.java)
            if (cubeEventData == null) {
                Logger.e("SyncDevicesToHAManager[MQTTConfigManager]", "转换 CubeEventData 为 null，payload=$payload")
                return
            }
            val event = cubeEventData.event
            // Only the connection-state event is acted on; every other event name is just logged
            // at debug level.
            when (event) {
                "onMqttConnectStateEvent" -> {
                    onMqttConnectStateEvent(cubeEventData.payload)
                }

                else -> {
                    Logger.d("SyncDevicesToHAManager[MQTTConfigManager]", "未处理的 cube-connector 事件 $event")
                }
            }
        } catch (e: Exception) {
            Logger.e("SyncDevicesToHAManager[MQTTConfigManager]", "处理 cube-connector 事件异常 payload=$payload，reason：$e")
        }
    }

    private suspend fun onMqttConnectStateEvent(payload: Map<String, Any>) {
        // Pending reconnect work is cleared before the new state is forwarded.
        MQTTConfigManager.cleanReconnect()
        val state = payload["state"] as? String
        // Values are read only when they are strings; a missing, non-string or non-numeric state
        // becomes 2 and such a reason becomes 0. For example, state "1" with no reason yields
        // {"state":1,"reason":0}.
        val stateInt = state?.toIntOrNull() ?: 2
        val reason = payload["reason"] as? String
        val reasonInt = reason?.toIntOrNull() ?: 0
        val convertPayload = Gson().toJson(mapOf("state" to stateInt, "reason" to reasonInt))
        SyncDevicesToHAManager.onHAMQTTConnectState(convertPayload)
    }

    /**
     * 处理 HA 返回的支持的设备记录消息
     */
    suspend fun onHASupportDeviceReadResult(msg: HAReadDeviceListResponse, topic: String, config: MqttMessageConfig) {
        val sequence = config.sequence
        // A null device list counts as failure (5003), while an empty list still counts as success
        // (0).
        val errorCode = if (msg.deviceList != null) {
            0
        } else {
            5003
        }
        // Unlike the other responses, this one also carries the request config as a map.
        val response = MqttResponse(
            error = errorCode,
            msg = "读取设备记录结果到达",
            msg,
            topic,
            config.toMap()
        )
        // The request's sequence number is reused so the reply is matched to its pending request.
        MQTTConfigManager.mqttManager.publishResponse(sequence, response)
    }

    /**
     * 处理 HA 同步设备返回的结果
     */
    suspend fun onDeviceSyncResult(msg: DeviceSyncResultPayload, topic: String, config: MqttMessageConfig) {
        val sequence = config.sequence
        // Any failed id, even one, turns the whole result into error 5003.
        val errorCode = if (msg.failedIds.isEmpty()) {
            0
        } else {
            5003
        }
        val response = MqttResponse(
            error = errorCode,
            msg = "响应同步设备到 HA 结果到达",
            msg,
            topic = topic
        )
        MQTTConfigManager.mqttManager.publishResponse(sequence, response)
    }

    /**
     * 处理 HA 删除 mqtt 连接信息返回的结果
     */
    suspend fun onHandleHADeletedResponse(msg: HandleSyncDevice2HAResponseMsg, topic: String, config: MqttMessageConfig) {
        val sequence = config.sequence
        // Only the HA received flag decides the code: true gives 0, false gives 5003.
        val errorCode = if (msg.received) 0 else 5003
        val response = MqttResponse(
            error = errorCode,
            msg = "删除 mqtt 连接信息结果到达",
            msg,
            topic
        )
        MQTTConfigManager.mqttManager.publishResponse(sequence, response)
    }

    /**
     * 发送 NSPanelPro 更新结果到 HA
     */
    private suspend fun sendUpdateNSPanelProResult(result: Boolean, data: NSPanelProUpdateParams, config: MqttMessageConfig) {
        // The request parameters are copied into a mutable map so the result can be added without
        // touching data.
        val payloadMap = data.toMap().toMutableMap()
        payloadMap["received"] = result
        val payload = Gson().toJson(payloadMap)
        // This is fire-and-forget; the user properties below are the only link back to the
        // original request.
        MQTTConfigManager.mqttManager.publishWithoutResponse(
            "bridge/system/update-result/information",
            payload,
            listOf(
                UserProperty("reqSequence", config.sequence),
                UserProperty("reqClientId", config.clientId)
            )
        )
    }

    /**
     * 读取NSPanel Pro信息结果
     */
    suspend fun sendReadNSPanelProInformationResult(config: MqttMessageConfig) {
        // The manager builds and publishes the information; only the correlation properties come
        // from here.
        SyncNSPanelProToHAManager.sendNSPanelProInformation(
            userPropertyList = listOf(
                UserProperty("reqSequence", config.sequence),
                UserProperty("reqClientId", config.clientId)
            ))
    }

    /**
     * 修改NSPanel Pro信息
     */
    suspend fun updateNSPanelPro(data: NSPanelProUpdateParams, config: MqttMessageConfig) {
        // The update must finish before the receipt is sent, because its Boolean outcome becomes
        // the received field.
        val result = SyncNSPanelProToHAManager.handleUpdateNSPanelPro(data)
        // 并回执给HA
        sendUpdateNSPanelProResult(result, data, config)

    }

    /**
     * 读取音箱信息
     */
    suspend fun sendReadAudioInformationResult(config: MqttMessageConfig) {
        AudioManager.sendAudioInformation(listOf(
            UserProperty("reqSequence", config.sequence),
            UserProperty("reqClientId", config.clientId)
        ))
    }

    /**
     * 修改音箱的信息
     */
    suspend fun updateAudio(data: AudioUpdateParams, config: MqttMessageConfig) {
        // The AudioEvent returned here supplies both the success flag and the reason for the
        // receipt.
        val event = AudioManager.handleUpdateAudio(data)
        // 并回执给HA
        sendUpdateAudioResult(event, data, config)
    }

    /**
     * 发送修改音箱的结果
     */
    private suspend fun sendUpdateAudioResult(result: AudioEvent, data: AudioUpdateParams, config: MqttMessageConfig) {
        val map = data.toMap().toMutableMap()
        // received is true only for AudioEvent.Success; any other event reports false along with
        // its own reason.
        map["received"] = result == AudioEvent.Success
        map["reason"] = result.reason
        val payload = Gson().toJson(map)
        MQTTConfigManager.mqttManager.publishWithoutResponse(
            "bridge/system/audio/update-result/information",
            payload,
            listOf(
                UserProperty("reqSequence", config.sequence),
                UserProperty("reqClientId", config.clientId)
            )
        )
    }
}
