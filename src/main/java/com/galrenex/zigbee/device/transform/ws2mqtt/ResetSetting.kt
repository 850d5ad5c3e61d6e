/*
 * Ignores the request parameters and always builds a system update with factoryReset set to true
 * for the given device.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformResetSettingWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/system",
        params = mapOf("factoryReset" to true)
    )
}
