/*
 * Sets overheatEnable to true only when enabled is exactly true; a missing or non-boolean value
 * gives false.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

internal fun transformOverheatProtectionMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val overheatEnable = updateStatus.message["enabled"] == true
    websocketParams["overheatEnable"] = overheatEnable
}
