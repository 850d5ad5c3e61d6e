/*
 * Derives windowSwitch and windowSwitchAlert from the MQTT powerState and windowState values.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformWindowDetectionMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    if(updateStatus.message.contains("powerState")){
        val powerState = updateStatus.message["powerState"]
        // Any value other than "on", including null, makes windowSwitch false.
        val windowSwitch = powerState == "on"
        websocketParams.putAll(
            mapOf(
                "windowSwitch" to windowSwitch,
            )
        )
        if (powerState == "off") {
            websocketParams.putAll(
                mapOf(
                    "windowSwitchAlert" to "closed",
                )
            )
        }
    }
    // This block runs after the powerState block, so a windowState alert overwrites the "closed"
    // set when the power is off. "closed" maps to "end", and every other value, including null,
    // maps to "start".
    if(updateStatus.message.contains("windowState")){
        val windowState = updateStatus.message["windowState"]
        val windowSwitchAlertValue: String =  when (windowState) {
            "open"-> "start"
            "closed" -> "end"
            else -> "start"
        }
        websocketParams.putAll(
            mapOf(
                "windowSwitchAlert" to windowSwitchAlertValue,
            )
        )
    }
}
