/*
 * Sends a batch of linkage states to one receiving sub-device over MQTT. publish first resolves
 * the device by its deviceid. It then builds the topic from that device's mac with buildTopic and
 * the JSON body with buildPayload, and hands both to ZigbeeManager.mqttManager. An unknown device
 * or an empty list returns null without publishing, and so does an exception thrown by the MQTT
 * call.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * 把联动状态批量发给指定接收设备，
 * 主题 `zigbee/device/<mac>/update/remote-capability-linkage`。
 */
object RemoteCapabilityLinkagePublisher {
    private const val TAG = "RemoteCapabilityLinkagePublisher"

    /**
     * serializeNulls keeps null fields, so a state whose name is null is written as "name": null
     * instead of being left out.
     */
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    suspend fun publish(
        receiverDeviceId: String?,
        states: List<RemoteCapabilityLinkageDeviceState>
    ): MqttResponse? {
        val device = ZigbeeDeviceManager.getSubDeviceByDeviceid(receiverDeviceId)
        if (device == null) {
            Logger.e(TAG, "找不到 remote-capability-linkage 接收设备: $receiverDeviceId")
            return null
        }
        // The device lookup runs before this check, so an unknown receiver is logged as an error
        // even when there is nothing to send.
        if (states.isEmpty()) {
            Logger.d(TAG, "remote-capability-linkage 状态为空，跳过发送: $receiverDeviceId")
            return null
        }

        // The topic is built from the device's mac, not from the deviceid passed in.
        val topic = buildTopic(device.mac)
        val payload = buildPayload(states)
        // A failed publish is logged and returns null, the same value as the early exits, so
        // callers cannot tell these cases apart by the result.
        return try {
            val response = ZigbeeManager.mqttManager.publish(topic, payload)
            Logger.i(TAG, "发送 remote-capability-linkage: receiver=${device.mac} states=$states | error=${response?.error}")
            response
        } catch (e: Exception) {
            Logger.e(TAG, "发送 remote-capability-linkage 失败: $e")
            null
        }
    }

    /**
     * For mac AA11 this gives zigbee/device/AA11/update/remote-capability-linkage.
     */
    internal fun buildTopic(receiverMac: String): String {
        return "zigbee/device/$receiverMac/update/remote-capability-linkage"
    }

    /**
     * Wraps the list in a one-key object, such as
     * {"linkagesDeviceStates":[{"serialNumber":"...","capability":"...","name":null,"state":{...}}]}.
     * This is the same key that parseRemoteCapabilityLinkageReports reads.
     */
    internal fun buildPayload(states: List<RemoteCapabilityLinkageDeviceState>): String {
        return gson.toJson(
            mapOf(
                "linkagesDeviceStates" to states
            )
        )
    }
}
