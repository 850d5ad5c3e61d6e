/*
 * Turns the WebSocket temperature-control fields into one MQTT message on the thermostat
 * target-setpoint configure topic. Both functions divide the incoming number by threshold and put
 * the result under temperatureReportPrecision. They then look up the device by MAC, build its
 * protocol from the uiid, and read its work mode only when that protocol implements
 * WorkModeFunction. Eco selects the eco-mode suffix, and every other case, including an unknown
 * device, selects manual-mode.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * TemControl 协议转换：
 * WebSocket: temControl (Boolean), temControlValue (Number)
 * MQTT: zigbee/device/{deviceMac}/configure/thermostat-target-setpoint/{workMode}
 */
private const val TAG = "transformTemControlWebSocket2Mqtt"

/**
 * threshold is the divisor that scales the raw value: a temControlValue of 225 with a threshold of
 * 10 becomes 22.5.
 */
fun transformTemControlWebSocket2Mqtt(threshold: Float, deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // 1. 提取 temControl 开关字段
    val temControlEnabled = websocketParams["temControl"] as? Boolean
    // 2. 提取 temControlValue 字段
    val temControlValue = websocketParams["temControlValue"] as? Number

    // 3. 根据开关状态决定是否包含温度字段
    val configMap = mutableMapOf<String, Any>()
    // A temControl that is absent or not a Boolean, such as the string "true", fails the safe cast
    // and counts as off. In that branch the map holds the Int 0, while the enabled branch holds a
    // Float.
    if (temControlEnabled == true && temControlValue != null) {
        // 开关开启且有值：上报温度值（除以 threshold）
        configMap["temperatureReportPrecision"] = temControlValue.toFloat() / threshold
    } else {
        // 开关关闭或无值：按0处理
        configMap["temperatureReportPrecision"] = 0
    }

    // 4. 查询当前 workMode（只查询一次）
    val workMode = run {
        // The result is null when no device matches the MAC or when its protocol has no
        // WorkModeFunction, and both of those cases end in manual-mode.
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

    // 5. 根据 workMode 决定 MQTT topic 后缀
    val workModeStr = if (workMode == WorkMode.Eco) "eco-mode" else "manual-mode"

    // 6. 拼接完整 topic
    val topic = "zigbee/device/$deviceMac/configure/thermostat-target-setpoint/$workModeStr"

    return MqttControlMessage(
        topic = topic,
        params = configMap
    )
}

/**
 * TemControlValue 协议转换：
 * WebSocket: temControlValue (Number)
 * MQTT: zigbee/device/{deviceMac}/configure/thermostat-target-setpoint/{workMode}
 */
fun transformTemControlValueWebSocket2Mqtt(threshold: Float, deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // 1. 提取 temControlValue 字段
    val temControlValue = websocketParams["temControlValue"] as? Number

    // 2. 若 temControlValue 为空，跳过发送
    if (temControlValue == null) {
        // The result is never null: an empty topic with empty params marks the skipped case.
        return MqttControlMessage(
            topic = "",
            params = emptyMap()
        )
    }

    // 3. 构建 MQTT 配置数据
    val configMap = mutableMapOf<String, Any>()
    // Unlike the switch-based variant, no temControl flag is read here, so any numeric value is
    // sent scaled, for example 180 / 10 = 18.0.
    configMap["temperatureReportPrecision"] = temControlValue.toFloat() / threshold

    // 4. 查询当前 workMode（只查询一次）
    val workMode = run {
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

    // 5. 根据 workMode 决定 MQTT topic 后缀
    val workModeStr = if (workMode == WorkMode.Eco) "eco-mode" else "manual-mode"

    // 6. 拼接完整 topic
    val topic = "zigbee/device/$deviceMac/configure/thermostat-target-setpoint/$workModeStr"

    return MqttControlMessage(
        topic = topic,
        params = configMap
    )
}
