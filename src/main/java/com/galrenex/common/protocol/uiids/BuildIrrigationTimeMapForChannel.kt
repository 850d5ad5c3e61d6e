/*
 * Builds the per-channel map of start time, end time and task type from the current irrigation
 * record, gated by two boolean flags; the channel number appears only in the log.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.protocol.functions.CurrentRecord
import com.galrenex.common.utils.toStandardTimestamp

internal fun UIID7048Protocol.buildIrrigationTimeMapForChannel(
    currentRecord: CurrentRecord?,
    irrigationSwitch: Boolean,
    remain: Boolean,
    channel: Int
): Map<String, Any?> {
    // Zero-defaulted times used only for the log line below.
    val lastIrrigationTime = currentRecord?.startTime?.toLong()?.let { (it).toStandardTimestamp() } ?: 0L
    val endIrrigationTime = currentRecord?.endTime?.toLong()?.let { (it).toStandardTimestamp() } ?: 0L
    val irrigationStatus = UIID7048Protocol.IrrigationStatus(lastIrrigationTime, endIrrigationTime)
    Log.d(
        "UIID7048Protocol",
        "getIrrigationTimeFlowForChannel: $irrigationStatus currentRecord:$currentRecord channel=$channel"
    )
    // If either flag is true the record's times are returned, or null where the record or field is
    // missing. With both flags false the times are forced to 0L, while the type still falls back
    // to "time".
    return if (irrigationSwitch || remain) {
        mapOf(
            "lastIrrigationTime" to currentRecord?.startTime?.let { (it.toLong()).toStandardTimestamp() },
            "endIrrigationTime" to currentRecord?.endTime?.let { (it.toLong()).toStandardTimestamp() },
            "type" to (currentRecord?.type ?: "time")
        )
    } else {
        mapOf(
            "lastIrrigationTime" to 0L,
            "endIrrigationTime" to 0L,
            "type" to (currentRecord?.type ?: "time")
        )
    }
}
