/*
 * Turns the Boolean motion flag of an MQTT update into 1 or 0, under "motion" or "human", and adds
 * trigTime from the config sequence. A missing or non-Boolean flag writes nothing.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 上报 motion 数据
 */
fun transformMotion(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motion = updateStatus.message["motion"] as? Boolean ?: return
    val sequence = updateStatus.config.sequence

    websocketParams["motion"] = if (motion) 1 else 0
    websocketParams["trigTime"] = sequence
}

/**
 * 上报人体数据
 */
fun transformMotionToHuman(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motion = updateStatus.message["motion"] as? Boolean ?: return
    val sequence = updateStatus.config.sequence

    websocketParams["human"] = if (motion) 1 else 0
    websocketParams["trigTime"] = sequence
}
