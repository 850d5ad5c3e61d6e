package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

/**
 * Like the power-exported and electric-cost reports, the message names its figure in "type"
 * (powered_daily, powered_total, switch_on_daily, switch_on_total) and carries it under that key.
 */
internal fun transformWorkingRuntimeMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val type = updateStatus.message["type"] as? String
    val value = updateStatus.message[type] as? Number
    val transformKey = when (type) {
        "powered_daily" -> "poweredDaily"
        "powered_total" -> "poweredTotal"
        "switch_on_daily" -> "switchOnDaily"
        "switch_on_total" -> "switchOnTotal"
        else -> null
    } ?: return run { Log.d("transformWorkingRuntimeMqtt2WebSocket", "找不到 key") }

    // A known type with no numeric value under its key is skipped silently.
    if (value == null) return
    websocketParams[transformKey] = value
}
