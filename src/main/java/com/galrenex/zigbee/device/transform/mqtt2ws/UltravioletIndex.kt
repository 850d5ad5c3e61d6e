/*
 * Copies a numeric ultravioletIndex report into the websocket uv field, with ASYNC set to 2 and
 * trigTime taken from the report's config sequence. If the value is missing or not a number,
 * nothing is added.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformUltravioletIndexMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val message = updateStatus.message
    val ultravioletIndexData = message.get("ultravioletIndex") as? Number
    if (ultravioletIndexData != null) {
        websocketParams.put("uv", ultravioletIndexData)
        websocketParams.put("ASYNC", 2)
        //触发时间 根据mqtt上报的sequence 获取
        websocketParams.put("trigTime", updateStatus.config.sequence)
    }

}
