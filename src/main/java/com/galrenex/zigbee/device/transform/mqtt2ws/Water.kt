/*
 * Maps the MQTT waterLeak boolean to websocket water as 1 or 0, with trigTime taken from the
 * report's config sequence. If there is no boolean, nothing is written.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformWater(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val message = updateStatus.message
    val waterLeak = message["waterLeak"] as? Boolean
    val sequence = updateStatus.config.sequence
    if (waterLeak!=null) {
        websocketParams.put("water", if (waterLeak) 1 else 0)
        websocketParams.put("trigTime", sequence)
    }
}
