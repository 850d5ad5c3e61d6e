/*
 * Copies a numeric windSpeed report into the websocket windSpeed field, with ASYNC set to 2 and
 * trigTime taken from the report's sequence. If the value is missing or not numeric, nothing is
 * written.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformWindSpeedMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val message = updateStatus.message
    val windSpeedData = message.get("windSpeed") as? Number
    if (windSpeedData != null) {
        websocketParams.put("windSpeed", windSpeedData)
        websocketParams.put("ASYNC", 2)
        //trigTime
        websocketParams.put("trigTime", updateStatus.config.sequence)
    }
}
