/*
 * Converts a Zigbee thermostat mode report from MQTT into WebSocket parameters, with one path for
 * the base thermostat, one that also adds boost timing, and one for third-party thermostats. The
 * base function writes a numeric workMode code and then looks up the device by MAC. For known
 * devices it adds lastWorkMode and the current target temperature from the device's protocol
 * object. The boost variant runs the base function first and then adds its own keys to the same
 * map.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.toLocalEpochSeconds
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

@Suppress("UNCHECKED_CAST")
private const val TAG = "transformThermostatModeMqtt2WebSocket"

/**
 * 调温器工作模式 -> WebSocket 控制指令
 */
public fun transformThermostatModeMqtt2WebSocket(
    threshold: Float,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // Each known mode string maps to a code string from "0" to "6"; an unknown or missing mode
    // leaves workMode unset.
    val thermostatMode = updateStatus.message["thermostatMode"]
    when (thermostatMode) {
        "MANUAL" -> webSocketParams["workMode"] = "0"
        "ECO" -> webSocketParams["workMode"] = "1"
        "AUTO" -> webSocketParams["workMode"] = "2"
        "BOOST" -> webSocketParams["workMode"] = "3"
        "TIMER" -> webSocketParams["workMode"] = "4"
        "TEMPORARY_MANUAL" -> webSocketParams["workMode"] = "5"
        "TEMPORARY_CONTROL" -> webSocketParams["workMode"] = "6"

        else -> {}
    }
    Logger.i(TAG, "Mqtt 上报工作模式 $thermostatMode")
    val deviceMac = updateStatus.deviceMac
    val device = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
    val deviceId = device?.deviceid

    // Returning here skips lastWorkMode and curTargetTemp, but workMode may already be in the map.
    if (deviceId == null) {
        Logger.w(TAG, "未能拿到子设备 ID | deviceMac=$deviceMac")
        return
    }

    // 先更新工作模式
    val protocol = UIIDCommonConfig.createProtocol(device!!.uiid)
    if (protocol is WorkModeFunction) {
        // lastWorkMode is written only when the stored mode equals the Manual, Eco or Auto value;
        // any other stored mode leaves it unset.
        protocol.getWorkMode(deviceId)?.let { workMode ->
            when (workMode) {
                WorkMode.Manual.value -> webSocketParams["lastWorkMode"] = workMode.toString()
                WorkMode.Eco.value -> webSocketParams["lastWorkMode"] = workMode.toString()
                WorkMode.Auto.value -> webSocketParams["lastWorkMode"] = workMode.toString()
            }
        }
    }

    if (protocol is TargetTemperatureFunction) {
        val isOnLine = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)
        // TEMPORARY_MANUAL reads the auto target, while TEMPORARY_CONTROL and unknown modes give
        // null, so no curTargetTemp is added for them.
        val temperature = when (thermostatMode) {
            "MANUAL" -> protocol.getManTargetTemperature(isOnLine, deviceId)
            "ECO" -> protocol.getEcoTargetTemperature(isOnLine, deviceId)
            "AUTO" -> protocol.getAutoTargetTemperature(isOnLine, deviceId)
            "BOOST" -> protocol.getBoostTargetTemperature(isOnLine, deviceId)
            "TIMER" -> protocol.getTimerTargetTemperature(isOnLine, deviceId)
            "TEMPORARY_MANUAL" -> protocol.getAutoTargetTemperature(isOnLine, deviceId)
            else -> null
        }
        // For example, a target of 21.5 with threshold 10 puts curTargetTemp 215.0 and ASYNC 2
        // into the map.
        temperature?.let {
            webSocketParams.putAll(
                mapOf(
                    "curTargetTemp" to (it * threshold),
                    "ASYNC" to 2
                )
            )
        }
    }
}


/**
 * mqtt上报 工作模式
 * 包含BOOST 时间
 */
public fun transformThermostatModeTrvGen2Mqtt2WebSocket(
    threshold: Float,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // The base conversion runs first, so workMode and the target keys are already in the map
    // before the boost keys are added.
    transformThermostatModeMqtt2WebSocket(threshold, webSocketParams, updateStatus)
    val deviceMac = updateStatus.deviceMac
    val deviceId = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)?.deviceid
    if (deviceId == null) {
        Logger.w(TAG, "未能拿到子设备 ID | deviceMac=$deviceMac")
        return
    }
    val thermostatMode = updateStatus.message["thermostatMode"]
    when (thermostatMode) {
        "BOOST" -> {
            // If boostDuration is missing or not a Number, 300 seconds is used.
            val boostDuration = (DeviceStatusManager.getStatusProperty(deviceId,"boostDuration") as? Number) ?: 300 //秒
            webSocketParams["boostDuration"] = boostDuration.toInt()
            // With a 300 s boost, the time is now plus 300000 ms, converted by toLocalEpochSeconds
            // and stored as a string.
            webSocketParams["workModeTime"] = (System.currentTimeMillis() + (boostDuration.toInt()*1000L)).toLocalEpochSeconds().toString()
        }

        else -> {}
    }
}

/**
 * mqtt上报 工作模式
 *
 */
public fun transformThirdPartyThermostatModeMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val thermostatMode = updateStatus.message["thermostatMode"]
    // Unlike the base mapping, an unknown mode here is written as "-1" rather than left unset.
    when (thermostatMode) {
        "OFF" -> webSocketParams["workMode"] = "0"
        "MANUAL" -> webSocketParams["workMode"] = "1"
        "HEAT" -> webSocketParams["workMode"] = "2"
        "COOL" -> webSocketParams["workMode"] = "3"
        "FAN_ONLY" -> webSocketParams["workMode"] = "4"
        "SLEEP" -> webSocketParams["workMode"] = "5"
        else -> webSocketParams["workMode"] = "-1"
    }
}
