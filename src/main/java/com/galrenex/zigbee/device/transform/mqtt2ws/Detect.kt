/*
 * Turns a detection Boolean from an update message into a 0/1 flag under a fixed websocket key,
 * with the status sequence as trigTime. Most variants read "detect" and fall back to "detected",
 * while the water variant reads only "detected". When no Boolean is found, nothing is written, so
 * the map keeps any earlier values. The lock and smoke variants pass their key to the private
 * detect helper; the others repeat the same steps inline.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformDetect(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // The Elvis picks "detected" only when "detect" is missing or not a Boolean; e.g. {"detect":
    // "yes", "detected": true} gives true.
    val detect = updateStatus.message["detect"] as? Boolean
        ?: updateStatus.message["detected"] as? Boolean
    val trigTime = updateStatus.config.sequence
    detect?.let {
        websocketParams["detect"] = if (it) 1 else 0
        websocketParams["trigTime"] = trigTime
    }
}

fun transformDetectToMotion(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val detect = updateStatus.message["detect"] as? Boolean
        ?: updateStatus.message["detected"] as? Boolean
    val trigTime = updateStatus.config.sequence
    detect?.let {
        websocketParams["motion"] = if (it) 1 else 0
        websocketParams["trigTime"] = trigTime
    }
}

fun transformDetectToHuman(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val detect = updateStatus.message["detect"] as? Boolean
        ?: updateStatus.message["detected"] as? Boolean
    val trigTime = updateStatus.config.sequence
    detect?.let {
        websocketParams["human"] = if (it) 1 else 0
        websocketParams["trigTime"] = trigTime
    }
}

fun transformDetectToWater(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // Water sensors only report the "detected" key
    val detect = updateStatus.message["detected"] as? Boolean
    val trigTime = updateStatus.config.sequence
    detect?.let {
        websocketParams["water"] = if (it) 1 else 0
        websocketParams["trigTime"] = trigTime
    }
}

fun transformDetectToLock(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    detect(updateStatus, websocketParams, "lock")
}

fun transformDetectToSmoke(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    detect(updateStatus, websocketParams, "smoke")
}

/**
 * Same steps as the inline variants, with name as the output key; e.g. "smoke" with detected=false
 * writes smoke=0.
 */
private fun detect(
    updateStatus: UpdateStatus,
    websocketParams: MutableMap<String, Any>,
    name: String
) {
    val detect = updateStatus.message["detect"] as? Boolean
        ?: updateStatus.message["detected"] as? Boolean
    val trigTime = updateStatus.config.sequence
    detect?.let {
        websocketParams[name] = if (it) 1 else 0
        websocketParams["trigTime"] = trigTime
    }
}
