package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Window-detection enable/disable write.
 *
 * ws_param: windowSwitch (boolean) — maps to MQTT powerState "on"/"off".
 */
fun transformWindowSwitchWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // Only Boolean true turns detection on; a missing value, the string "true" or any other value
    // sends "off".
    val powerState = if (websocketParams["windowSwitch"] == true) "on" else "off"
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/window-detection",
        params = mapOf("powerState" to powerState)
    )
}
