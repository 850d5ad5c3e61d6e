/*
 * Sets split to 1 when tamper is "detected", and to 0 for "clear", a missing value or anything
 * else, then copies the config sequence into trigTime.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformTamperAlert(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val message = updateStatus.message
    val tamper = message["tamper"] as? String

    websocketParams["split"] = when (tamper) {
        "clear" -> 0
        "detected" -> 1
        else -> 0
    }
    websocketParams["trigTime"] = updateStatus.config.sequence
}
