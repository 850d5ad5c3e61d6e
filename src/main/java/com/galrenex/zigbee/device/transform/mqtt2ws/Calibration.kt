/*
 * Turns calibration status strings from MQTT updates into WebSocket output. The dimmable light
 * variant maps the status to a numeric calibState plus optional progress. The SNZB06P24 variant
 * forwards the expected end time while calibrating; once calibration ends, it pushes the result as
 * an asynchronous response on an IO coroutine instead of filling the parameter map.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun transformDimmableLightCalibrationMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // Maps uncalibrated, calibrated, calibrationReverted and calibrating to 0 through 3; any other
    // value, or a missing key, returns before anything is written.
    var calibState:Int?
    when(updateStatus.message["calibration"]) {
        "uncalibrated" -> {
            calibState = 0
        }
        "calibrated" -> {
            calibState = 1
        }
        "calibrationReverted" -> {
            calibState = 2
        }
        "calibrating" -> {
            calibState = 3
        }
        else -> {
            return
        }
    }
    websocketParams["calibState"] = calibState

    val percentage = updateStatus.message["percentage"] as? Number
    if (percentage != null) {
        // Progress is optional and truncated to an Int, so 42.7 becomes 42.
        websocketParams["calibrationProgress"] = percentage.toInt()
    }
}

fun transformSNZB06P24CalibrationMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val calState = updateStatus.message["calibration"] as? String ?: return
    when(calState) {
        "calibrating" -> {
            // The cast throws if spatial_learning_expect_end_time is missing; the time is sent as
            // a decimal string of its whole part.
            websocketParams["studyEndTime"] =
                (updateStatus.message["spatial_learning_expect_end_time"] as Number).toLong().toString()
        }
        "calibrated", "calibrationFailed" -> {
            val studyState = if (calState == "calibrated") {
                0
            } else {
                1
            }
            val deviceMac = updateStatus.deviceMac
            val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)!!
            val deviceId = zigbeeDevice.deviceid
            // The send runs on a new IO coroutine, so this function returns before the send
            // completes and writes nothing to websocketParams; if webSocketService is null,
            // nothing is sent.
            CoroutineScope(Dispatchers.IO).launch {
                //发送透传消息，通知校准结果
                ServiceManager.webSocketService?.sendAsynRespResponse(deviceId, "startStudy", mapOf("studyResult" to mapOf("state" to studyState, "reason" to 0), "NO_SAVE_DB" to true))
            }
        }
        else -> return
    }
}
