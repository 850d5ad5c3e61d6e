/*
 * Maps powerState to a boolean childLock flag: true only for the exact string on, while off, any
 * other value or a missing field gives false.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformChildLockMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    websocketParams.putAll(
        mapOf(
            "childLock" to (updateStatus.message["powerState"] == "on")  // true or false
        )
    )
}
