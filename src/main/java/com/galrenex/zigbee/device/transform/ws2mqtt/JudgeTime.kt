/*
 * Sends the request's judgeTime value to the occupancy configure topic as occupancy_interval_o2u.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * 将设备的 WebSocket 消息转换为 mqtt 消息：存在判定时间
 */
fun transformJudgeTimeWebSocket2MotionMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // A missing or non-numeric judgeTime throws at this cast.
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/configure/occupancy",
        params = mapOf("occupancy_interval_o2u" to websocketParams["judgeTime"] as Number)
    )
}
