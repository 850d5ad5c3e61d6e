/*
 * Converts an "HH:MM" auto-stop time from websocket parameters into seconds. It wraps the result
 * in a power-consumption configure message that stops the energy recorder.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage

fun transformAutoStopWebSocket2Mqtt(subDevice: SubDevice, websocketParams: Map<String, Any>): MqttControlMessage? {
    return try {
        val autoStopTime = websocketParams["autoStop"] as? String
        val seconds = convertAutoStopToSeconds(autoStopTime)
        MqttControlMessage(
            "zigbee/device/${subDevice.mac}/configure/power-consumption",
            mapOf(
                "energyRecorderScene" to mapOf(
                    "energyRecorderSwitch" to "stop",
                    "autoStopTime" to seconds
                )
            )
        )
    } catch (e: Exception) {
        // Any exception is logged and turned into a null result.
        Logger.d("transformPlanDelayFromSceneWebSocket2Mqtt", "解析异常：$e")
        null
    }
}

/**
 * For example, "1:30" gives 3600 + 1800 = 5400. Null, no colon or extra colons return 0, and a
 * non-numeric part counts as 0, so "x:15" gives 900.
 */
fun convertAutoStopToSeconds(autoStop: String?): Int {
    if (autoStop == null) return 0
    val parts = autoStop.split(":")
    if (parts.size != 2) return 0
    val hours = parts[0].toIntOrNull() ?: 0
    val minutes = parts[1].toIntOrNull() ?: 0
    return hours * 3600 + minutes * 60
}
