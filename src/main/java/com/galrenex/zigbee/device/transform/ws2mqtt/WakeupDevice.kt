/*
 * Sends the wakeupDevice value unchanged as the countdown of an identify update for the device.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformWakeupDeviceWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // The hard cast throws if the key is missing or holds a non-Number, such as the string "5".
    val wakeupDevice = websocketParams["wakeupDevice"] as Number

    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/identify",
        mapOf("countdown" to wakeupDevice)
    )
}
