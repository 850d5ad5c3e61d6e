/*
 * Turns the current irrigation record and a switch value into a map of start time, end time and
 * task type for the whole device.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.protocol.functions.CurrentRecord
import com.galrenex.common.utils.toStandardTimestamp

internal fun UIID7048Protocol.buildIrrigationTimeMap(
    currentRecord: CurrentRecord?,
    value: Any?
): Map<String, Any?> {
    // These zero-defaulted times feed only the log line below; the returned map computes its times
    // again.
    val lastIrrigationTime = currentRecord?.startTime?.toLong()?.let { (it).toStandardTimestamp() } ?: 0L
    val endIrrigationTime = currentRecord?.endTime?.toLong()?.let { (it).toStandardTimestamp() } ?: 0L
    val irrigationStatus = UIID7048Protocol.IrrigationStatus(lastIrrigationTime, endIrrigationTime)
    Log.d(
        "UIID7048Protocol",
        "getIrrigationTimeFlow: $irrigationStatus currentRecord:$currentRecord"
    )
    // Only the exact string "off" sets both times to 0L. Otherwise a missing record or field gives
    // null rather than 0L. The type falls back to "time" in both branches.
    return if (value == "off") {
        mapOf(
            "lastIrrigationTime" to 0L,
            "endIrrigationTime" to 0L,
            "type" to (currentRecord?.type ?: "time")
        )
    } else {
        mapOf(
            "lastIrrigationTime" to currentRecord?.startTime?.let { (it.toLong()).toStandardTimestamp() },
            "endIrrigationTime" to currentRecord?.endTime?.let { (it.toLong()).toStandardTimestamp() },
            "type" to (currentRecord?.type ?: "time")
        )
    }
}
