/*
 * Copies a numeric windDirection report into the websocket windDirection field, with ASYNC set to
 * 2 and trigTime taken from the report's config sequence. If the value is missing or not numeric,
 * nothing is written.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformWindDirectionMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val message = updateStatus.message
    val windDirectionData = message.get("windDirection") as? Number
    if (windDirectionData != null) {
        websocketParams.put("windDirection", windDirectionData)
        websocketParams.put("ASYNC", 2)
        //trigTime
        websocketParams.put("trigTime", updateStatus.config.sequence)
    }
}
