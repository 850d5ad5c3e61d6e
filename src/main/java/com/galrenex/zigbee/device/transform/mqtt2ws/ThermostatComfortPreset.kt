/*
 * Maps the message's activePreset name to a comfortIndex value in the WebSocket params.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformThermostatComfortPresetMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice,
) {
    val message = updateStatus.message
    val activePreset = message["activePreset"] as? String

    // Returns without writing anything when activePreset is missing or is not a String.
    activePreset ?: return

    websocketParams["comfortIndex"] = getComfortIndex(activePreset)
}

/**
 * 根据当前预设场景获取舒适度序号，未知场景为 0
 */
private fun getComfortIndex(activePreset: String): Int {
    // cigar_cellar maps to 5 and no name maps to 4, so the index is not a plain running count.
    return when (activePreset) {
        "default" -> {
            0
        }

        "nursery" -> {
            1
        }

        "wardrobe" -> {
            2
        }

        "study" -> {
            3
        }

        "cigar_cellar" -> {
            5
        }

        else -> 0
    }
}
