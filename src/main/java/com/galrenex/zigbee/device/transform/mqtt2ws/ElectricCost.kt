/*
 * Reads a cost message whose "type" picks the field: "today" fills costDay and "current_month"
 * fills costMonth, each multiplied by 100.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformElectricCostMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val message = updateStatus.message
    val type: String? = message["type"] as? String
    val todayValue: Number?
    val params = mutableMapOf<String, Any>()

    if (type == "today") {
        todayValue = message["today"] as? Number
        // E.g. today = 1.25 gives costDay 125.0; any other type, or a value that is not numeric,
        // adds nothing.
        todayValue?.let { params["costDay"] = (it.toDouble() * 100) }
    } else if (type == "current_month") {
        todayValue = message["current_month"] as? Number
        todayValue?.let { params["costMonth"] = (it.toDouble() * 100) }
    }

    websocketParams.putAll(params)
}
