/*
 * Maps modeValue "inching" to runningMode 1 and "continuou" to 2; any other or missing value
 * leaves runningMode unset.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 把 modeValue 转换成 websocket 的 runningMode
 */
fun transformMotorModeToRunningMode(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motorControl = updateStatus.message["modeValue"] as? String

    val runningMode = when {
        motorControl == "inching" -> {
            1
        }

        motorControl == "continuou" -> {
            2
        }

        else -> {
            0
        }
    }

    // 0 only marks "no match" here, so runningMode is never sent with the value 0.
    if (runningMode != 0) {
        websocketParams["runningMode"] = runningMode
    }
}
