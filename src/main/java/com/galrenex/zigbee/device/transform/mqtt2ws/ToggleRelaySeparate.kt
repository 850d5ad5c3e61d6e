/*
 * Converts an MQTT relay-separation report into the websocket relaySeparation field. The lookup
 * map selects a converter by the code 7054, and that converter reads only the entry for outlet 0.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun getToggleRelaySeparateMap() =
    mapOf<Int, (topic: String, websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus, subDevice: SubDevice) -> Unit>(
        7054 to ::transform7054ToggleRelaySeparateMqtt2WebSocket,
    )

fun transform7054ToggleRelaySeparateMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val message = updateStatus.message
    val relaySeparationsData = message.get("relaySeparations") as? List<*>
    if (relaySeparationsData != null) {
        // Only the relaySeparations entry whose outlet number is 0 is used, and other outlets are
        // ignored. If its enable flag is true, relaySeparation is set to 1; if false, it is set to
        // 0. If the list, the outlet-0 entry or the boolean is missing, nothing is written.
        val outletZero = relaySeparationsData.find {
            ((it as Map<*, *>).get("outlet") as? Number)?.toInt() == 0
        } as Map<*, *>?
        if (outletZero != null) {
            val enable = outletZero["enable"] as? Boolean
            if (enable != null) {
                websocketParams.putAll(
                    mapOf(
                        "relaySeparation" to if (enable) 1 else 0,
                    )
                )
            }
        }
    }
}


fun transformToggleRelaySeparateMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
}
