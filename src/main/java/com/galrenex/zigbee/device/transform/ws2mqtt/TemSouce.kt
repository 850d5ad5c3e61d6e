/*
 * Forwards the remote temperature-source bind state for a thermostat. When the device uses
 * remote-capability linkage and the adapter reports that it handled the state, an empty message is
 * returned. Otherwise the raw value is published to the bind-status topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.manager.binding_relation.adapter.ThermostatRemoteSourceLinkageAdapter
import com.galrenex.zigbee.device.MqttControlMessage
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * TemSouce 协议转换：
 * WebSocket: temSouce (Int 或 Float)
 * MQTT: zigbee/device/{deviceMac}/update/thermostat-remote-source/bind-status
 */
fun transformTemSouceWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // 获取 temSouce 值（支持 Int 和 Float 类型）
    val temSouce = websocketParams["temSouce"] as Number
    // An unknown MAC leaves deviceId null, which skips the adapter and goes straight to MQTT.
    val deviceId = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)?.deviceid
    if (deviceId != null && ThermostatRemoteSourceLinkageAdapter.usesRemoteCapabilityLinkage(deviceId)) {
        // toInt truncates a Float, so 1.7 is dispatched as 1, while the MQTT fallback below still
        // carries the original Number.
        val handled = ThermostatRemoteSourceLinkageAdapter.dispatchRemoteCapabilityRelationState(
            target = deviceId,
            bindState = temSouce.toInt()
        )
        // If handled is false, the code falls through and still publishes over MQTT.
        if (handled) {
            return MqttControlMessage(
                topic = "",
                params = emptyMap()
            )
        }
    }
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/thermostat-remote-source/bind-status",
        params = mapOf("bindStatus" to temSouce)
    )
}
