/*
 * Sets powerExternalState to "off" when mode is "battery" and to "on" for any other string. A
 * missing or non-string mode returns early and writes nothing.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

internal fun transformPowerSupplyModeMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
): Unit = updateStatus.message["mode"]
    .let {
        val mode = it as? String
        if (mode == null)
            return
        else
            mode
    }
    .let {
        websocketParams["powerExternalState"] = if (it == "battery") "off" else "on"
    }
