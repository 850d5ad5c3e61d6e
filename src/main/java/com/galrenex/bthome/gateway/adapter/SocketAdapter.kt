/*
 * Turns app socket requests into JSON commands published on MQTT topics through the sender, and
 * reduces each MQTT response to a success flag or a small result map. Scan start and stop share
 * one discover topic and differ only in the boolean flag. Authorisation records the pending device
 * on the MQTT adapter before publishing its bind key. Sync runs the sync manager first, then
 * pushes two messages in a fixed order: the sync result for the request's sequence, then the full
 * device list.
 */
package com.galrenex.bthome.gateway.adapter

import com.galrenex.bthome.domain.device.DeviceManager
import com.galrenex.bthome.domain.scen.ScanManager
import com.galrenex.bthome.domain.sync.SocketPushManager
import com.galrenex.bthome.domain.sync.SyncManager
import com.galrenex.bthome.model.GatewaySender
import com.galrenex.common.service_manager.MqttResponse
import kotlinx.coroutines.delay

/*
  App Socket 业务适配层

  负责接收并处理 App 的 Socket 请求。
  通过 GatewaySender 发送 MQTT 命令，不持有 bridge 引用。
 */
class SocketAdapter(
    private val deviceManager: DeviceManager,
    private val scanManager: ScanManager,
    private val syncManager: SyncManager,
    private val mqttAdapter: MqttAdapter,
    private val socketPushManager: SocketPushManager,
    private val sender: GatewaySender,
) {

    suspend fun onStartScan(duration: Int): Boolean {
        val configStr = """{"discover": true}"""
        val resp = sender.publishMqtt("bthome/system/discover", configStr)
        // Success needs a non-null response whose error converts to 0, so a missing response or
        // missing error field gives false.
        return resp?.error?.toInt() == 0
    }

    suspend fun onStopScan(): Boolean {
        val configStr = """{"discover": false}"""
        val resp = sender.publishMqtt("bthome/system/discover", configStr)
        return resp?.error?.toInt() == 0
    }

    suspend fun onAuth(deviceId: String, key: String): Map<String, Any>? {
        // This happens before the publish, so the MQTT adapter already holds the device id when
        // the bind key is sent.
        mqttAdapter.setPendingAuthDevice(deviceId)
        val topic = "bthome/device/${deviceId}/bindkey"
        val configStr = """{"bindkey":"${key}"}"""
        val resp: MqttResponse? = sender.publishMqtt(topic, configStr)
        return if (resp?.error?.toInt() == 0) {
            // A missing or non-numeric result becomes 0, and a fractional number is truncated, so
            // 1.0 gives 1.
            val result = resp.config?.get("result") as? Number
            mapOf("result" to (result?.toInt() ?: 0))
        } else null
    }

    suspend fun onRemove(deviceId: String): Boolean {
        val topic = "bthome/device/${deviceId}/delete"
        val configStr = """{"delete":"${deviceId}"}"""
        val resp = sender.publishMqtt(topic, configStr)
        return resp?.error?.toInt() == 0
    }

    suspend fun onSync(sequence: String, ids: List<String>) {
        val syncResult = syncManager.sync(ids)
        socketPushManager.pushSyncResult(sequence, syncResult)

        // Holds 500 ms between the two pushes, so the device list always goes out after the sync
        // result.
        delay(500)
        socketPushManager.pushDeviceList(deviceManager.getAllDevices())
    }
}
