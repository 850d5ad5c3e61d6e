/*
 * Maps exported-energy reports to reverse kWh fields: type "total" fills totalReverseKwh and
 * "today" fills reverseDayKwh, each read from message[type]. Any other type, or a value that is
 * not a number, is logged and writes nothing.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

internal fun transformPowerExportedMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val type = updateStatus.message["type"] as? String
    val value = updateStatus.message[type] as? Number

    val transformKey = when (type) {
        "total" -> "totalReverseKwh"
        "today" -> "reverseDayKwh"
        else -> null
    } ?: return run { Log.d(TAG, "找不到 key") }

    if (value == null) {
        Log.d(TAG, "value 为 null")
        return
    }
    websocketParams.putAll(mapOf(transformKey to value))
}


private const val TAG = "transformPowerExportedMqtt2WebSocket"
