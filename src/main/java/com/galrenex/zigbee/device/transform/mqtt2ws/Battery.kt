/*
 * Copies the battery field of an MQTT update into WebSocket parameters; each function writes
 * nothing when the field is missing or is not a Number.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformBatteryMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val batteryValue = updateStatus.message["battery"]
    if (batteryValue is Number) {
        // The value keeps its original numeric type, so a fractional reading such as 87.5 is sent
        // unchanged.
        websocketParams.putAll(
            mapOf(
                "battery" to batteryValue  // 値はそのまま渡す
            )
        )
    }
}

fun transform7047BatteryMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val batteryValue = updateStatus.message["battery"]
    // toInt truncates toward zero, so 87.9 is sent as 87; transformBatteryToIntMqtt2WebSocket
    // below performs the same steps.
    if (batteryValue is Number) {
        websocketParams.putAll(
            mapOf(
                "battery" to batteryValue.toInt()
            )
        )
    }
}

fun transformBatteryToIntMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val batteryValue = updateStatus.message["battery"]
    if (batteryValue is Number) {
        websocketParams.putAll(
            mapOf(
                "battery" to batteryValue.toInt()
            )
        )
    }
}
