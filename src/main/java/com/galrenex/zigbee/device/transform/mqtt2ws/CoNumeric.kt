/*
 * Copies a numeric "co" reading into the map as a Double, with the sequence as trigTime; without
 * one, the map is left unchanged.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformCoNumeric(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val coValue = updateStatus.message["co"] as? Number ?: return
    websocketParams["coValue"] = coValue.toDouble()
    websocketParams["trigTime"] = updateStatus.config.sequence
}
