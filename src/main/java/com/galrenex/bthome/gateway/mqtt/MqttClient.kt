/*
 * Wraps an MqttManager that subscribes to the gateway topics and hands each non-empty inbound
 * message, with its optional reqSequence user property, to BTHomeGateway.onMqttMessage. init must
 * run first, because mqttManager stays null until then. Before init, publish returns null,
 * publishWithoutResponse returns a 400 response and the other senders do nothing. Each time the
 * broker connection is reported up, the native BTHome layer is initialised.
 */
package com.galrenex.bthome.gateway.mqtt

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.bthome.BTHomeGateway
import com.galrenex.bthome.gateway.native_.BTHomeNative
import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttConnectionListener
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.service_manager.MqttResponse
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.packet.UserProperty

class MqttClient(private val gateway: BTHomeGateway) {

    private var mqttManager: MqttManager? = null

    fun init(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        mqttManager = MqttManager(
            url = MQTTConstant.URL,
            clientId = MQTTConstant.CLIENT_ID,
            userName = MQTTConstant.USER_NAME,
            password = MQTTConstant.PASSWORD,
            topics = buildTopics()
        ) { topic, message -> onMessageArrived(topic, message) }

        connect(context, lifecycleScope)
    }

    private fun connect(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        val manager = mqttManager ?: return
        // A manager that is already connected is destroyed before launchMqtt is started on it
        // again.
        if (manager.isMqttConnected()) manager.destroy()

        lifecycleScope.launch {
            Logger.d("BTHomeGateway", "launchMqtt")
            manager.launchMqtt()
        }

        // onConnected ignores the reconnect flag, so bthome_init runs on the first connect and
        // again on every reconnect.
        manager.addConnectionListener(object : MqttConnectionListener {
            override fun onConnected(reconnect: Boolean, serverURI: String) {
                BTHomeNative.bthome_init()
                Logger.d("BTHomeGateway", "MqttClient MQTT connected: $serverURI")
            }
            override fun onDisconnected(reason: String) {
                Logger.d("BTHomeGateway", "MqttClient MQTT disconnected: $reason")
            }
        })
    }

    /**
     * The plus sign is the MQTT single-level wildcard, so bthome/device/A4C1/deleted matches and
     * the device id sits at segment index 2, where MqttHandler.extractDeviceId reads it.
     */
    private fun buildTopics(): List<String> = listOf(
        /* gateway -> app */
        BTHomeTopic.AVAILABILITY,                     // availability（inbound）
        BTHomeTopic.DISCOVERING,                      // 发现过程中广播
        BTHomeTopic.DISCOVERED,                       // 发现到待绑定的设备暂存队列
        "bthome/device/+/${BTHomeTopic.DEVICE_BINDKEY_RESULT}",      // 绑定结果
        "bthome/device/+/${BTHomeTopic.DEVICE_INFORMATION}",         // 设备完整信息上报
        "bthome/device/+/${BTHomeTopic.DEVICE_DELETED}",             // 从网关中删除
        "matter-bridge/device/+/${BTHomeTopic.DEVICE_INFORMATION}",  // 设备完整信息上报 from sdk-bridge
    )

    // 统一接收
    private fun onMessageArrived(topic: String, message: MqttMessage) {
        // decodeToString reads the bytes as UTF-8, and empty payloads never reach the gateway.
        val payload: String = message.payload.decodeToString()
        if (payload.isEmpty()) return
        // This is an MQTT v5 user property; it is null when the message has no properties or no
        // reqSequence key, and the first entry wins if the key repeats.
        val reqSequence = message.properties?.userProperties
            ?.firstOrNull { it.key == "reqSequence" }?.value
        gateway.onMqttMessage(topic, payload, reqSequence)
    }

    // app -> gateway（等待响应）
    suspend fun publish(
        topic: String,
        payload: String,
        timeout: Long = 4_000,
        retain: Boolean = false
    ): MqttResponse? = mqttManager?.publish(topic, payload, timeout, retain)

    // app -> gateway（不等待响应）
    suspend fun publishWithoutResponse(
        topic: String,
        payload: String,
        retain: Boolean = false
    ): MqttResponse {
        // Falls back to a 400 response when init has not run or the manager returns null.
        mqttManager?.publishWithoutResponse(topic, payload, retain = retain)?.let { return it }
        return MqttResponse(400, "mqtt client unavailable", null)
    }

    /**
     * Sends the extra user properties without waiting for a reply and does nothing before init.
     */
    suspend fun publishWithProperty(topic: String, payload: String, properties: List<UserProperty>) {
        mqttManager?.publishWithoutResponse(topic, payload, properties)
    }

    // 回复平台请求
    suspend fun publishResponse(sequence: String, response: MqttResponse) {
        mqttManager?.publishResponse(sequence, response)
    }

    fun destroy() { mqttManager?.destroy() }
}
