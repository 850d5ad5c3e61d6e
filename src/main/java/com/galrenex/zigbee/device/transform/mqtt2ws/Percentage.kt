/*
 * Writes percentage as an Int under setclose, so 42.7 becomes 42; a non-number writes nothing.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

internal fun transformPercentageMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val percentage = updateStatus.message["percentage"] as? Number? ?: return

    websocketParams["setclose"] = percentage.toInt()
}
