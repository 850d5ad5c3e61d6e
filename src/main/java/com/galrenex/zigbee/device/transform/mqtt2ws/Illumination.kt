/*
 * Copies the numeric illumination reading from an MQTT update into the websocket map as an integer
 * and sets ASYNC to 2. The second variant also records the update's config sequence as trigTime.
 * If illumination is missing or is not a Number, the map is left unchanged.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 上报光照数据
 */
fun transformIllumination(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val illuminationValue = updateStatus.message["illumination"] as? Number ?: return

    // toInt truncates the fraction, so a reading of 12.7 is sent as 12.
    websocketParams["illumination"] = illuminationValue.toInt()
    websocketParams["ASYNC"] = 2
}

/**
 * 上报光照数据 - 补充trigTime
 */
fun transformIlluminationWithTrigTime(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val illuminationValue = updateStatus.message["illumination"] as? Number ?: return
    websocketParams["illumination"] = illuminationValue.toInt()
    websocketParams["trigTime"] = updateStatus.config.sequence
    websocketParams["ASYNC"] = 2
}
