/*
 * Maps motor calibration reports into websocket states, with different output keys for each device
 * variant. The curtain variants write motorClb text, and the 7015 variant also writes upper and
 * lower limit states. The 7034 and TRV variants write a numeric calibState. The TRV variant also
 * cancels the device's pending calibration timer and adds a reason code.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.device.CalibrationTimeoutManager
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * 窗帘电机零点校准 websocket 转换
 */
fun transformMotorClbWith7006(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motorClb = updateStatus.message["motorClb"] as? String

    // Any value other than "normal" is reported as "calibration", including a missing or
    // non-String motorClb.
    val motor_clb = if (motorClb != "normal") {
        "calibration"
    } else {
        "normal"
    }
    websocketParams["motorClb"] = motor_clb
}

/**
 * 窗帘电机零点校准 websocket 转换
 */
fun transformMotorClbWith7015(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motorClb = updateStatus.message["motorClb"] as? String
    val openedCalibration = updateStatus.message["openedCalibration"] // "opened": "uncalibrated", "normal"
    val closedCalibration = updateStatus.message["closedCalibration"] // "closed": "uncalibrated", "normal"
    val motor_clb = if (motorClb != "normal") {
        "calibration"
    } else {
        "normal"
    }

    websocketParams["motorClb"] = motor_clb

    // The limit fields are written only when the key is present; any present value other than
    // "normal" maps to "uncalibrated".
    if (openedCalibration != null) {
        val upperLimitState = if (openedCalibration != "normal") {
            "uncalibrated"
        } else {
            "calibrated"
        }
        websocketParams["upperLimitState"] = upperLimitState
    }
    if (closedCalibration != null) {
        val lowerLimitState = if (closedCalibration != "normal") {
            "uncalibrated"
        } else {
            "calibrated"
        }
        websocketParams["lowerLimitState"] = lowerLimitState
    }
}

/**
 * 窗帘电机零点校准 websocket 转换
 */
fun transform7034MotorClbMqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motorClb = updateStatus.message["motorClb"] as? String

    // A missing motorClb also yields calibState 0.
    websocketParams["calibState"] = if (motorClb == "normal") 1 else 0
}

/**
 * TRV 电机校准 websocket 转换
 *
 */
fun transformTRVGen2MotorClbMqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motorClb = updateStatus.message["motorClb"] as? String ?: return

    // "normal" gives calibState 1 with reason 0, and "calibration" gives 0 with reason 4; any
    // other string returns without writing anything.
    val (state, reason) = when (motorClb) {
        "normal" -> 1 to 0
        "calibration" -> 0 to 4
        else -> return
    }

    // If the MAC has no known device, no timer is cancelled and no keys are written.
    ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)?.deviceid?.let {
        CalibrationTimeoutManager.cancelTimer(it)

        websocketParams["calibState"] = state
        websocketParams["reason"] = reason
    }
}
