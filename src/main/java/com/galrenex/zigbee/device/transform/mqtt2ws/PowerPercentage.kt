/*
 * Copies numeric openedPercentage and closedPercentage into openPercent and closePercent. Each is
 * checked on its own, so one can be written without the other.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

internal fun transformPowerPercentageMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val openedPercentage = updateStatus.message["openedPercentage"]
    val closedPercentage = updateStatus.message["closedPercentage"]
    if (openedPercentage is Number) {
        websocketParams.putAll(mapOf("openPercent" to openedPercentage))
    }
    if (closedPercentage is Number) {
        websocketParams.putAll(mapOf("closePercent" to closedPercentage))
    }
}
