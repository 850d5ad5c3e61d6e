/*
 * Builds the display model for one irrigation channel from the last finished run, the current run,
 * a unit selector, the next scheduled time and the schedule list. The start and end of the last
 * run pass through toStandardTimestamp and fall back to 0 when absent, so a missing record gives a
 * zero-length run. One unit selector picks the last volume, the remaining volume and the unit
 * label, so the three always agree. The channel number is used only in logging.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.protocol.functions.CurrentRecord
import com.galrenex.common.protocol.functions.LastRecord
import com.galrenex.common.utils.getDateTimeFormatString
import com.galrenex.common.utils.toStandardTimestamp

internal fun UIID7048Protocol.buildIrrigationInfoForChannel(
    channel: Int,
    lastRecord: LastRecord?,
    currentRecord: CurrentRecord?,
    effectiveUnit: Any?,
    nextRecord: Long?,
    scheduleList: List<Any?>
): IrrigationWithChannelInfo {
    Log.d(
        "UIID7048Protocol",
        "getIrrigationInfoFlowForChannel: lastRecord $lastRecord currentRecord $currentRecord unit $effectiveUnit nextRecord $nextRecord scheduleList $scheduleList channel=$channel"
    )
    val lastIrrigationTime = lastRecord?.startTime?.toLong()?.let { (it).toStandardTimestamp() } ?: 0L
    val endIrrigationTime = lastRecord?.endTime?.toLong()?.let { (it).toStandardTimestamp() } ?: 0L
    val irrigationStatus = UIID7048Protocol.IrrigationStatus(lastIrrigationTime, endIrrigationTime)
    Log.d("UIID7048Protocol", "getIrrigationInfoFlowForChannel time: $irrigationStatus")
    val lastIrrigationTimeString = getDateTimeFormatString(irrigationStatus.lastIrrigationTime)
    // Integer division treats the gap as milliseconds and truncates to minutes: a gap of 150000
    // gives 150000 / 1000 / 60 = 2, so "2min". With no last record both ends are 0 and the text is
    // "0min".
    val irrigationDuration = "${(irrigationStatus.endIrrigationTime - irrigationStatus.lastIrrigationTime) / 1000 / 60}min"
    // Matches by equality against the Int values 0 and 1, so null or any other value selects the
    // imperial-gallon field. A null volume becomes 0.
    val irrigationVolume = when (effectiveUnit) {
        0 -> lastRecord?.volume
        1 -> lastRecord?.volumeGal
        else -> lastRecord?.volumeImGal
    } ?: 0
    // Placeholder shown when no schedule is left
    val nextIrrigationTime = if (isAllScheduleDeleted(scheduleList)) {
        "--/-- --:--"
    } else {
        getDateTimeFormatString(nextRecord)
    }
    val remainVolume = when (effectiveUnit) {
        0 -> currentRecord?.remainVolume
        1 -> currentRecord?.remainVolumeGal
        else -> currentRecord?.remainVolumeImGal
    } ?: 0
    val unit = when (effectiveUnit) {
        0 -> "L"
        1 -> "Gal"
        else -> "ImGal"
    }
    // Falls back to "time" when there is no current record or its type is null.
    val taskInfo = currentRecord?.type ?: "time"
    return IrrigationWithChannelInfo(
        lastStartTime = lastIrrigationTimeString,
        lastIrrigationDuration = irrigationDuration,
        lastIrrigationVolume = irrigationVolume,
        nextStartTime = nextIrrigationTime,
        remainIrrigationVolume = remainVolume,
        unitText = unit,
        type = taskInfo
    )
}
