/*
 * Routes each incoming MQTT message to a TopicHandler call chosen by its topic. distributeMessage
 * handles each message on its own coroutine and decodes the payload to text. It reads the request
 * sequence and client id from the MQTT v5 user properties, then tests the topic against the
 * TOPICS_MAP patterns in a fixed order. Patterns with a single-level wildcard are compared after
 * putting in the MAC taken from the topic, while multi-level ones are matched by substring.
 */
package com.galrenex.zigbee

import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.zigbee.business.api_proxy_reques.srializationAPIProxyRequestPayload
import com.galrenex.zigbee.ota.CubeRequestPayload
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.MqttMessage

const val TAG = "ZigbeeManager"

const val CUBE_ADAPTER_ZIGBEE_NAMESPACE = "cube-adapter-zigbee"

const val CUBE_CONNECTOR_REQUEST_TOPIC = "cube-connector/core/v1/proxy/request"

/**
 * MQTT topic filters keyed by event name; here they serve as comparison patterns, where "+" stands
 * for one device segment and a trailing "/#" for any deeper path.
 */
val TOPICS_MAP = mapOf(
    "ZIGBEE_NET_ACCESS" to "cube-app/system/availability",
    "EXISTING_SUB_DEVICE_IN_NET" to "zigbee/device/+/information",
    "SUB_DEVICE_ONLINE" to "zigbee/device/+/availability",
    "SUB_DEVICE_RECEIVED_UPDATE_CMD" to "zigbee/device/+/update-result/#",
    "SUB_DEVICE_STATUS_UPDATED" to "zigbee/device/+/updated/#",
    "SUB_DEVICE_LEAVE_NET" to "zigbee/device/+/deleted",
    "SUB_DEVICE_OTA_PROGRESS" to "zigbee/device/+/firmware-updating",
    "SUB_DEVICE_OTA_STATUS" to "zigbee/device/+/firmware-updated",
    "SUB_DEVICE_CONFIG_RESULT" to "zigbee/device/+/configure-result/#",
    "SUB_DEVICE_READ_RESULT" to "zigbee/device/+/read-result/#",
    "GATEWAY_PAIRED_INFO" to "zigbee/system/pair-information",
    "TZ_UPDATE_RESULT" to "zigbee/system/tz-update-result",
    "API_PROXY_SERVICE_REQUEST" to "bridge/system/galrenex/http-proxy-request",
    "PROXY_CUBE_HTTP" to "bridge/system/http/request",
    "CUBE_CONNECTOR_RESPONSE" to "cube-connector/core/v1/proxy/response",
    "CUBE_CONNECTOR_EVENT" to "cube-connector/core/v1/proxy/event/${CUBE_ADAPTER_ZIGBEE_NAMESPACE}/#"
)

fun distributeMessage(topic: String, message: MqttMessage) {
    // Each message gets its own scope on the Default dispatcher, so messages are handled
    // concurrently and in no guaranteed order; an exception thrown while decoding or handling is
    // only logged as a warning with the topic.
    CoroutineScope(Dispatchers.Default).launch(CoroutineExceptionHandler { _, e ->
        Logger.w(TAG, "Message on $topic failed: $e")
    }) {
        val deviceMac = getDeviceMacFromTopic(topic)
        val payloadStr = message.payload.decodeToString()
        // Absent user properties become empty strings, so a message without reqSequence still
        // yields a config with sequence "" and clientId "".
        val config = MqttMessageConfig(
            sequence = message.properties.userProperties.find { it.key == "reqSequence" }?.value
                ?: "",
            clientId = message.properties.userProperties.find { it.key == "reqClientId" }?.value
                ?: ""
        )
        Logger.d(TAG, "Message arrived on $topic | config: $config | payload: $payloadStr")
        // An empty payload is only logged, and no branch runs for it.
        if (payloadStr == "") {
            Logger.i(TAG, "payload is empty: $payloadStr")
        } else {
            // Branches are tried top to bottom and only the first match runs; a topic matching
            // none, such as zigbee/device/<mac>/firmware-updating, is dropped without a log.
            when {
                // 协调器上电或松开复位按钮，会向/cube-app/system/availability发布信息，提示即将进入指定时间的配网模式
                topic == TOPICS_MAP["ZIGBEE_NET_ACCESS"] -> {
                    val accessMessage = Gson().fromJson(payloadStr, AccessMessage::class.java)
                    TopicHandler.onAccessZigBeeNet(accessMessage)
                }
                // 协调器成功配网到已有子设备返回该子设备信息
                topic == TOPICS_MAP["EXISTING_SUB_DEVICE_IN_NET"]?.replace("+", deviceMac) -> {
                    val infoMsg = Gson().fromJson(payloadStr, DeviceInfoMsg::class.java)
                    TopicHandler.onInformation(infoMsg)
                }
                // 子设备收到/set或/get控制命令，做出相应获取状态信息的操作
                topic.contains("/update-result/") -> {
                    val updateMsg = Gson().fromJson(payloadStr, HandleSubDeviceResponseMsg::class.java)
                    TopicHandler.onHandleSubDeviceResponse(updateMsg, deviceMac, topic, config)
                }
                //子设备收到zigbee/device/<mac地址>/configure命令，做出相应处理
                topic.contains("/configure-result/") -> {
                    val msg = Gson().fromJson(payloadStr, HandleSubDeviceResponseMsg::class.java)
                    TopicHandler.onHandleSubDeviceResponse(msg, deviceMac, topic, config)
                }
                // 子设备成功离网返回该子设备信息
                topic == TOPICS_MAP["SUB_DEVICE_LEAVE_NET"]?.replace("+", deviceMac) -> {
                    val payloadModel = Gson().fromJson(payloadStr, DeviceLeftMsg::class.java)
                    TopicHandler.onDeviceLeft(payloadModel, config)
                }
                // 子设备状态更新或在线状态变化
                topic.contains("/updated/") || topic == TOPICS_MAP["SUB_DEVICE_ONLINE"]?.replace("+", deviceMac) -> {
                    // Gson returns a raw map, so the cast to Map<String, Any> is unchecked, and
                    // JSON numbers arrive as Double.
                    val statusMsg = Gson().fromJson(payloadStr, Map::class.java) as Map<String, Any>
                    TopicHandler.onDeviceStatusUpdated(statusMsg, deviceMac, topic, config)
                }
                // 子设备读取结果
                topic.contains("/read-result/") -> {
                    val statusMsg = Gson().fromJson(payloadStr, Map::class.java) as Map<String, Any>
                    TopicHandler.onDeviceReadResult(statusMsg, deviceMac, topic, config)
                }
                // 当接收到zigbee/system/tz-update命令时，协调器提交时区更新结果
                topic == TOPICS_MAP["TZ_UPDATE_RESULT"] -> {
                    TopicHandler.onTimeZoneUpdatedResult(payloadStr, config)
                }
                // 中转Cube应用提出的http请求
                topic == TOPICS_MAP["PROXY_CUBE_HTTP"] -> {
                    val payload: CubeRequestPayload =
                        Gson().fromJson(payloadStr, CubeRequestPayload::class.java)
                    val userProperties = message.properties.userProperties
                    TopicHandler.onProxyCubeHttp(payload, userProperties)
                }

                // API 转发请求
                topic == TOPICS_MAP["API_PROXY_SERVICE_REQUEST"] -> {
                    val requestPayload = srializationAPIProxyRequestPayload(payloadStr)

                    // A null result means the payload could not be parsed; returning from the
                    // coroutine here also skips the cancel() at the end.
                    if (requestPayload == null) {
                        Logger.w(TAG, "API_PROXY_SERVICE_REQUEST payload 解析失败: $payloadStr")
                        return@launch
                    }

                    val userProperties = message.properties.userProperties
                    TopicHandler.onAPIProxyRequest(requestPayload, userProperties)
                }

                // cube-connector 响应
                topic == TOPICS_MAP["CUBE_CONNECTOR_RESPONSE"] -> {
                    TopicHandler.onCubeResponse(payloadStr, config)
                }
                // cube-connector 事件
                topic.contains(replaceWildcard(TOPICS_MAP["CUBE_CONNECTOR_EVENT"]!!)) -> {
                    TopicHandler.onCubeEvent(payloadStr)
                }
            }
            // Cancels the scope created for this message once its branch has finished; this is
            // reached for handled and unmatched topics alike.
            cancel()
        }
    }
}

/**
 * Strips every "/#" occurrence, turning a multi-level filter into the plain prefix that
 * distributeMessage matches by substring.
 */
private fun replaceWildcard(topicPattern: String): String {
    return topicPattern.replace("/#", "")
}
