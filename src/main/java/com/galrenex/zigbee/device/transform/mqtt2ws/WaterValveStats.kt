/*
 * Copies a water valve's daily and hourly irrigation totals into websocket fields. The daily
 * volume is also given in both gallon units, and duration keys are suffixed with a 0-based index
 * taken from the MQTT topic.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.protocol.uiids.convertLToImperialGallons
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformWaterValveStatsMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    // The last topic segment is read as a 1-based number, defaulting to 1 if it is not an integer.
    // For example, a topic ending "/3" gives pots 2, so the key becomes totalTimeUsage_2.
    val lastIndex = topic.split("/").last().toIntOrNull()?: 1
    val pots = lastIndex - 1
    val message = updateStatus.message
    val realTimeIrrigationVolume = (message["real_time_irrigation_volume"] as? Number)?.toFloat()
    val realTimeIrrigationDuration = (message["real_time_irrigation_duration"] as? Number)?.toLong()
    val hourIrrigationVolume = (message["hour_irrigation_volume"] as? Number)?.toFloat()
    val hourIrrigationDuration = (message["hour_irrigation_duration"] as? Number)?.toFloat()
    val dailyIrrigationVolume = (message["daily_irrigation_volume"] as? Number)?.toFloat()
    val dailyIrrigationDuration = (message["daily_irrigation_duration"] as? Number)?.toInt()
    if (dailyIrrigationVolume!=null){
        websocketParams["todayWaterUsage"] = dailyIrrigationVolume
        // The gallon conversions receive the liters truncated to an int, so 12.7 liters is
        // converted as 12.
        websocketParams["todayWaterUsageGal"] = convertLToGallons(dailyIrrigationVolume.toInt())
        websocketParams["todayWaterUsageImGal"] = convertLToImperialGallons(dailyIrrigationVolume.toInt())
    }
    if (dailyIrrigationDuration != null){
        websocketParams["totalTimeUsage_${pots}"] = dailyIrrigationDuration
    }
    // Only the hourly fields set ASYNC to 2, and the daily fields leave it untouched.
    if (hourIrrigationVolume!=null){
        websocketParams["volumeUsageHour"] = hourIrrigationVolume
        websocketParams.put("ASYNC", 2)
    }
    if (hourIrrigationDuration!=null){
        websocketParams["durationUsage_${pots}"] = hourIrrigationDuration
        websocketParams.put("ASYNC", 2)
    }
}
