/*
 * Builds a map of last start time, end time and type from the current record, with an off event
 * clearing both times.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.protocol.functions.CurrentRecord
import com.galrenex.common.utils.toStandardTimestamp

fun irrigationTimeMap(currentRecord: CurrentRecord?, event: Any?): Map<String, Any?> {
    // These zero-defaulted values feed only the log line. The returned map converts again and can
    // hold null times when the record or a time is missing.
    val lastIrrigationTime = currentRecord?.startTime?.toLong()?.toStandardTimestamp() ?: 0L
    val endIrrigationTime = currentRecord?.endTime?.toLong()?.toStandardTimestamp() ?: 0L
    Log.d(
        "UIID7047Protocol",
        "getIrrigationTimeFlow: ${UIID7047Protocol.IrrigationStatus(lastIrrigationTime, endIrrigationTime)} currentRecord:$currentRecord"
    )
    // Compares by equality with the string, so only the value off resets the times. The type still
    // defaults to time when the record has none.
    if (event == "off") {
        return mapOf(
            "lastIrrigationTime" to 0L,
            "endIrrigationTime" to 0L,
            "type" to (currentRecord?.type ?: "time")
        )
    }
    return mapOf<String, Any?>(
        "lastIrrigationTime" to currentRecord?.startTime?.toLong()?.toStandardTimestamp(),
        "endIrrigationTime" to currentRecord?.endTime?.toLong()?.toStandardTimestamp(),
        "type" to (currentRecord?.type ?: "time")
    )
}
