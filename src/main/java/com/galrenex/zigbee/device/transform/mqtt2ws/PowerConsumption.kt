/*
 * Translates energy reports into kWh fields and, for model 7054, also into an energy record with
 * epoch-second times. The message's type names both the output key and the message key holding the
 * value. For example, type "today" copies message["today"] into dayKwh. powerConsumptionMap lets a
 * caller pick the 7054 handler by that number.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.zigbee.UpdateStatus
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

private fun transformKwhConsumption(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val type = updateStatus.message["type"] as? String
    val transformKey = when (type) {
        "yesterday" -> "yesterdayKwh"
        "current_month" -> "monthKwh"
        "today" -> "dayKwh"
        "total" -> "totalKwh"
        else -> null
    } ?: return run { Log.d(TAG, "找不到 key") }

    // A missing or non-numeric value stops here after the key was resolved, so nothing is written.
    val value = updateStatus.message[type] as? Number? ?: return run { Log.d(TAG, "value 为 null") }

    webSocketParams.putAll(mapOf(transformKey to value))
    Log.d(TAG, "transform7054PowerConsumptionMqtt2WebSocket: $webSocketParams  $updateStatus")
}

internal fun transformPowerConsumptionMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    transformKwhConsumption(webSocketParams, updateStatus)
}

internal fun transform7054PowerConsumptionMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    Log.d(TAG, "transform7054PowerConsumptionMqtt2WebSocket: ")
    transformKwhConsumption(webSocketParams, updateStatus)
    transformEnergyRecordStatus(webSocketParams, updateStatus)
}

internal val powerConsumptionMap:
        Map<Int, (MutableMap<String, Any>, UpdateStatus) -> Unit> = mapOf(
    7054 to { webSocketParams, updateStatus ->
        transform7054PowerConsumptionMqtt2WebSocket(webSocketParams, updateStatus)
    }
)

internal fun transformEnergyRecordStatus(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // energyUsed, startTime and endTime are each copied only when present. Times are sent as
    // strings of seconds, and a malformed time makes the parser throw.
    val energyRecordStatus = updateStatus.message["energyRecordStatus"] as? Map<String, Any>
    energyRecordStatus?.let {
        it["energyUsed"]?.let { startEnergy ->
            webSocketParams["kwhData"] = startEnergy
        }
        (it["startTime"] as? String)?.let { startTime ->
            webSocketParams["startTime"] = toEpochSecond(startTime).toString()
        }
        (it["endTime"] as? String)?.let { endTime ->
            webSocketParams["endTime"] = toEpochSecond(endTime).toString()
        }
    }
}

private fun toEpochSecond(input: String): Long {
    // 带 offset 的标准 ISO 格式（如 2025-11-25T21:16:07+08:00） -> 秒数，并加上 offset
    val odt = OffsetDateTime.parse(input, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    val offset = odt.offset

    // Adding the offset makes the result read the local clock time as if it were UTC; an offset of
    // +08:00 adds 28800 seconds to the true instant.
    return odt.toEpochSecond() + offset.totalSeconds  // 转秒单位
}


private const val TAG = "transformPowerConsumptionMqtt2WebSocket"
