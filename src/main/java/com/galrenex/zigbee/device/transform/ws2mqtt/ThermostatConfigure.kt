/*
 * Sends the smart temperature control flag on the thermostat target-setpoint configure topic. The
 * topic suffix comes from the device's current work mode, read through its WorkModeFunction
 * protocol. The flag is always sent as a Boolean, defaulting to false.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * 根据workMode转换协议：
 *   WebSocket: smartTemControl (Bool)
 *   MQTT: zigbee/device/{deviceMac}/configure/thermostat-target-setpoint/{workMode}
 */
private const val TAG = "thermostatConfigure"

fun thermostatConfigureWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // 1. 提取 smartTemControl 字段
    val smartTemControlValue = websocketParams["smartTemControl"] as? Boolean

    // 2. 查询当前设备的 workMode
    val workMode = run {
        // The work mode is null when the MAC matches no device or when the device's protocol does
        // not implement WorkModeFunction.
        val subDevice = com.galrenex.zigbee.device.ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
        if (subDevice != null) {
            val uiid = subDevice.uiid
            val deviceid = subDevice.deviceid
            val protocol = UIIDCommonConfig.createProtocol(uiid)
            if (protocol is WorkModeFunction) {
                WorkMode.fromValue(protocol.getWorkMode(deviceid))
            } else {
                null
            }
        } else {
            null
        }
    }

    // This maps five modes, unlike the TemControl functions, which distinguish only Eco. A null or
    // unlisted mode uses manual-mode.
    val workModeStr = when (workMode) {
        WorkMode.Manual -> "manual-mode"
        WorkMode.Eco -> "eco-mode"
        WorkMode.Auto -> "auto-mode"
        WorkMode.Boost -> "boost-mode"
        WorkMode.Timer -> "timer-mode"
        else -> "manual-mode"
    }

    val topic = "zigbee/device/$deviceMac/configure/thermostat-target-setpoint/$workModeStr"

    // A missing or non-Boolean smartTemControl is sent as false, which cannot be told apart from
    // an explicit off.
    return MqttControlMessage(
        topic = topic,
        params = mapOf("smartTemperatureControl" to (smartTemControlValue ?: false))
    )
}
