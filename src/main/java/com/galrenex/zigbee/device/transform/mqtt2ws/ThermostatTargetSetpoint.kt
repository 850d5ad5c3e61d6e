/*
 * Converts thermostat target setpoint reports into WebSocket parameters. The first function stores
 * the scaled setpoint under a per-mode key chosen from the topic. It also sets curTargetTemp only
 * when that topic's mode matches the device's current work mode. The third-party function just
 * stores the scaled value as targetTemp.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.log.Logger
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

@Suppress("UNCHECKED_CAST")
private const val TAG = "transformThermostatTargetSetpointMqtt2WebSocket"

/**
 * 调温器目标温度 -> WebSocket 控制指令
 */
public fun transformThermostatTargetSetpointMqtt2WebSocket(
    uiid: Int,
    threshold: Float,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val topic = updateStatus.topic
    val value = updateStatus.message["targetSetpoint"]
    // A missing or non-numeric targetSetpoint makes the whole function do nothing.
    val targetSetpoint = value as? Number
    targetSetpoint?.let {
        val convertTemperature = (targetSetpoint.toFloat() * threshold)
        // The first matching topic substring wins, and a topic with none of them still goes on to
        // the work-mode check.
        when {
            topic.contains("manual-mode") -> webSocketParams["manTargetTemp"] = convertTemperature

            topic.contains("eco-mode") -> webSocketParams["ecoTargetTemp"] = convertTemperature

            topic.contains("auto-mode") -> webSocketParams["autoTargetTemp"] = convertTemperature

            topic.contains("timer-mode") -> webSocketParams["timerTargetTemp"] = convertTemperature
        }
        val deviceMac = updateStatus.deviceMac
        val deviceId = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)?.deviceid


        // Returning here keeps the per-mode key already written above.
        if (deviceId == null) {
            Logger.w(TAG, "未能拿到子设备 ID | deviceMac=$deviceMac")
            return
        }
        // The protocol is built from the uiid argument, not from the looked-up device.
        val protocol = UIIDCommonConfig.createProtocol(uiid)
        if (protocol is WorkModeFunction) {
            val workMode = protocol.getWorkMode(deviceId)
            val mode = WorkMode.fromValue(workMode)
            Logger.d(TAG, "当前更新的工作模式为$workMode $mode")
            // curTargetTemp is set only when the topic's mode is the device's active mode, so a
            // setpoint for an inactive mode updates only its own key.
            when (mode) {
                WorkMode.Manual -> {
                    if (topic.contains("manual-mode")) {
                        webSocketParams.putAll(
                            mapOf(
                                "curTargetTemp" to convertTemperature,
                                "ASYNC" to 2
                            )
                        )
                    }
                }
                WorkMode.Eco -> {
                    if (topic.contains("eco-mode")) {
                        webSocketParams.putAll(
                            mapOf(
                                "curTargetTemp" to convertTemperature,
                                "ASYNC" to 2
                            )
                        )
                    }
                }
                WorkMode.Auto -> {
                    if (topic.contains("auto-mode")) {
                        webSocketParams.putAll(
                            mapOf(
                                "curTargetTemp" to convertTemperature,
                                "ASYNC" to 2
                            )
                        )
                    }
                }
                WorkMode.Timer -> {
                    if (topic.contains("timer-mode")) {
                        webSocketParams.putAll(
                            mapOf(
                                "curTargetTemp" to convertTemperature,
                                "ASYNC" to 2
                            )
                        )
                    }
                }
                // TEMPORARY_MANUAL follows the auto-mode setpoint, just as the mode conversion
                // reads the auto target for it.
                WorkMode.TEMPORARY_MANUAL -> {
                    if (topic.contains("auto-mode")) {
                        webSocketParams.putAll(
                            mapOf(
                                "curTargetTemp" to convertTemperature,
                                "ASYNC" to 2
                            )
                        )
                    }
                }
                else -> {
                    // 其他模式不处理
                }
            }
        }
    }
}

/**
 * mqtt上报 目标温度
 *
 */
public fun transformThirdPartyThermostatTargetSetpointMqtt2WebSocket(
    threshold: Float,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val value = updateStatus.message["targetSetpoint"]
    val targetSetpoint = value as? Number
    targetSetpoint?.let {
        // For example, 22 with threshold 10 gives targetTemp 220.0.
        val convertTemperature = (targetSetpoint.toFloat() * threshold)
        webSocketParams["targetTemp"] = convertTemperature


    }
}
