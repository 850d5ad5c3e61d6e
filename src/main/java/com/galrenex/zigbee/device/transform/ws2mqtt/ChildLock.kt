/*
 * Sends the TRVGen2 child-lock state. Only a Boolean true turns it on, so a missing value, the
 * string "true" or the number 1 all send off.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * TRVGen2模型_儿童锁
 */
internal fun transformChildLockWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val on = websocketParams["childLock"] == true
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/child-lock",
        mapOf("powerState" to if (on) "on" else "off"),
    )
}
