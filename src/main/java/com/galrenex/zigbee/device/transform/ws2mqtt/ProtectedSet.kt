/*
 * Maps protectedSet to breakerAction for the threshold-breaker topic. Only Boolean true gives
 * protectedOn; false, a missing key or any other value gives protectedOff.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * 超功率保护, webSocket上报{"protectedSet":bool}，转换为{"breakerAction":break_action,}
 */
fun transformProtectedSetWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/threshold-breaker",
        mapOf("breakerAction" to if (websocketParams["protectedSet"] == true) "protectedOn" else "protectedOff")
    )
}
