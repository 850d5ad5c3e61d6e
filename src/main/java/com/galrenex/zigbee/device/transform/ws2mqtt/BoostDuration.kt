/*
 * Forwards the boostDuration value unchanged as durationTime to the device's boost-mode thermostat
 * configure topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformBoostDurationWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // Throws NullPointerException when the key is missing; there is no fallback value.
    val duration = websocketParams["boostDuration"]!!
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/thermostat-target-setpoint/boost-mode",
        mapOf("durationTime" to duration)
    )
}
