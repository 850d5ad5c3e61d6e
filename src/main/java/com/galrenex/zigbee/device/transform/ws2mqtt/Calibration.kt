/*
 * Turns WebSocket calibration requests for motors, dimmable lights and TRVGen2 devices into MQTT
 * control messages addressed by the device MAC. Each function reads its own keys from the
 * parameter map and picks its own topic. The motor and TRVGen2 variants share the motor-clb topic
 * and the motorClb payload key. The dimmable-light variants send to update/calibration for start
 * and stop, and to configure/calibration for settings.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * 马达模型_校准
 */
internal fun transformMotorCalibrationWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // The strict cast throws when calibration is missing or not numeric. toInt truncates a
    // fractional number, so 2.7 becomes 2 and maps to normal.
    val calibration = (websocketParams["calibration"] as Number).toInt()
    val calibrationStr = when (calibration) {
        0 -> "uncalibrated"
        1 -> "calibrate"
        2 -> "normal"
        3 -> "auto-calibrate"
        4 -> "auto-calibrated"
        else -> ""
    }
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/motor-clb",
        mapOf("motorClb" to calibrationStr),
    )
}

/**
 * 调光燈_校准 状态更新
 */
internal fun transformDimmableLightCalibrationWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Unlike the motor variant, a missing or non-numeric value becomes null here. It falls to the
    // else branch, which returns early with an empty topic and payload.
    val calibration = (websocketParams["calibration"] as? Number)?.toInt()
    val calibrationStr = when (calibration) {
        0 -> "endCalibration"
        1 -> "startCalibration"
        else -> return MqttControlMessage("", emptyMap())
    }
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/calibration",
        mapOf("calibration" to calibrationStr),
    )
}

/**
 * 调光燈_校准设置 配置更新
 */
internal fun transformDimmableLightCalibrationConfigureWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Only keys that are present with the expected type are added, so an empty parameter map
    // produces a configure message with an empty payload.
    val params = mutableMapOf<String, Any>()

    val dimmingType = websocketParams["dimmingType"] as? Number
    if (dimmingType != null) {
        // WebSocket: 0 -> Leading, 其他 -> Trailing
        val dimmingTypeStr =
            if (dimmingType.toInt() == 0) {
                "leadingedge"
            } else {
                "trailingedge"
            }
        params["dimming_method"] = dimmingTypeStr
    }

    val loadType = websocketParams["loadType"] as? Number
    if (loadType != null) {
        val loadTypeStr = when (loadType) {
            0 -> "auto"
            1 -> "led"
            2 -> "cfl"
            3 -> "incandescent"
            4 -> "elv"
            else -> ""
        }
        params["load_type"] = loadTypeStr
    }

    // 处理 minDimming (带 test 标志)
    val minDimming = websocketParams["minDimming"] as? Map<*, *>
    // minDimming and brightThresholdMin write the same min_level or min_level_for_test key.
    // brightThresholdMin is read second, so when both are sent its value is the one kept.
    if (minDimming != null) {
        val minLevel = minDimming["value"] as? Number
        val isTest = minDimming["test"] as? Boolean
        // The test flag must be exactly true to route to the test key; a missing or non-Boolean
        // flag writes the regular level.
        if (minLevel != null) {
            if (isTest == true) {
                params["min_level_for_test"] = minLevel
            } else {
                params["min_level"] = minLevel
            }
        }
    }

    // 处理 brightThresholdMin (带 test 标志)
    val brightThresholdMin = websocketParams["brightThresholdMin"] as? Map<*, *>
    if (brightThresholdMin != null) {
        val minLevel = brightThresholdMin["value"] as? Number
        val isTest = brightThresholdMin["test"] as? Boolean
        if (minLevel != null) {
            if (isTest == true) {
                params["min_level_for_test"] = minLevel
            } else {
                params["min_level"] = minLevel
            }
        }
    }

    // 处理 brightThresholdMax (带 test 标志)
    val brightThresholdMax = websocketParams["brightThresholdMax"] as? Map<*, *>
    if (brightThresholdMax != null) {
        val maxLevel = brightThresholdMax["value"] as? Number
        val isTest = brightThresholdMax["test"] as? Boolean
        if (maxLevel != null) {
            if (isTest == true) {
                params["min_level_for_test"] = maxLevel
            } else {
                params["max_level"] = maxLevel
            }
        }
    }

    // Transition time and switch fade rate pass through unchanged, keeping whatever numeric type
    // the WebSocket layer produced.
    val transitionTime = websocketParams["transitionTime"] as? Number
    if (transitionTime != null) {
        params["transition_time"] = transitionTime
    }

    // swFadeRate 映射到 external_switch_dimming_speed
    val swFadeRate = websocketParams["swFadeRate"] as? Number
    if (swFadeRate != null) {
        params["external_switch_dimming_speed"] = swFadeRate
    }

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/calibration",
        params,
    )
}

/**
 * TRVGen2模型_校准
 */
internal fun transformTRVGen2CalibrationWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // As in the motor variant, this cast throws on a missing value. Only 1 and 2 are accepted, and
    // 0 or any other value returns an empty message instead of uncalibrated.
    val calibration = (websocketParams["calibration"] as Number).toInt()
    val calibrationStr = when (calibration) {
        1 -> "calibrate"
        2 -> "normal"
        else -> return MqttControlMessage("", emptyMap())
    }
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/motor-clb",
        mapOf("motorClb" to calibrationStr),
    )
}
