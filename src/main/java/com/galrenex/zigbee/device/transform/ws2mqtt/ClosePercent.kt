/*
 * Forwards the thermostat close percentage unchanged as closedPercentage. A missing or non-numeric
 * closePercent throws at the cast instead of producing a message.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * P_T151_关闭百分比
 */
internal fun transformThermostatClosePercentWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val closePercent = websocketParams["closePercent"] as Number
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/power-percentage/close",
        mapOf("closedPercentage" to closePercent),
    )
}
