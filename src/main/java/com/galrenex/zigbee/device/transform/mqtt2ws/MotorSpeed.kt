/*
 * Copies the MQTT speed value unchanged into the websocket map; a missing speed adds nothing.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

internal fun transformMotorSpeedToSpeed(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    updateStatus.message["speed"]?.let {
        websocketParams["speed"] = it
    }
}
