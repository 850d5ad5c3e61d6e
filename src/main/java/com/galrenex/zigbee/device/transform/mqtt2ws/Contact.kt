/*
 * Writes lock 1 only when "contact" is the Boolean true and 0 otherwise, even when the key is
 * missing, always together with trigTime.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformContactToLock(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val isContact = updateStatus.message["contact"] as? Boolean
    val trigTime = updateStatus.config.sequence
    websocketParams["lock"] = if (isContact == true) 1 else 0
    websocketParams["trigTime"] = trigTime
}
