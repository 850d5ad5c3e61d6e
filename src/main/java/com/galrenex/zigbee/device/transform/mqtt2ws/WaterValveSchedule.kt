/*
 * Translates one MQTT status message from a water valve into flat websocket parameters, writing
 * into the caller's websocketParams map rather than returning a result. The public entry point
 * reads the weather and manual rain delays and derives a 0-based channel index from the topic. It
 * then hands every irrigation_schedule_status_N entry to transformScheduleStatus and every
 * irrigation_plan_settings_N entry to buildSchedule, keyed by that index and N.
 * transformScheduleStatus also reads earlier running state from DeviceStatusManager, so that one
 * schedule's standby or end does not clear the running flag set by another. Both timestamp helpers
 * turn text into epoch milliseconds, which are then passed to toSecondsSince2000.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ThrottleReporter
import com.galrenex.common.protocol.uiids.convertGallonsToL
import com.galrenex.common.protocol.uiids.convertImperialGallonsToL
import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.protocol.uiids.convertLToImperialGallons
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.timeToSeconds
import com.galrenex.common.utils.toSecondsSince2000
import com.galrenex.zigbee.UpdateStatus
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Only sections present in the message produce entries, so a partial report adds just the keys it
 * carries and leaves the rest of websocketParams as the caller filled it.
 */
fun transformWaterValveScheduleMqtt2WebSocket(topic: String,
                                              websocketParams: MutableMap<String, Any>,
                                              updateStatus: UpdateStatus, subDevice: SubDevice) {
    val message = updateStatus.message
    val weatherDelayInfo = message["weather_delay_end_datetime"] as? Map<*, *>
    val delay_end_time = weatherDelayInfo?.get("delay_end_time")  as? String
    // A malformed delay_end_time makes toTimestamp throw, and the exception propagates out of this
    // whole function before any later section runs.
    val delay_end_time_stamp = if (delay_end_time != null) toTimestamp(delay_end_time) else null
    // The flags are checked in a fixed order, so when several are true the reason is rain before
    // humidity before frost; frost is reported as temp.
    val delay_reason = when {
        weatherDelayInfo?.get("delay_due_to_rain")  as? Boolean == true -> "rain"
        weatherDelayInfo?.get("delay_due_to_humidity")  as? Boolean == true -> "humidity"
        weatherDelayInfo?.get("delay_due_to_frost")  as? Boolean == true -> "temp"
        else -> null
    }

    // Both parts are required: an end time with no true flag, or a flag with no end time, writes
    // neither delayEndtime nor delayReason.
    if (delay_end_time_stamp != null && delay_reason != null) {
        websocketParams["delayEndtime"] = delay_end_time_stamp.toSecondsSince2000().toString()
        websocketParams["delayReason"] = delay_reason
    }

    val rain_delay_end_datetime = message["rain_delay_end_datetime"] as? String
    if (rain_delay_end_datetime != null) {
        // An empty string is passed through as "" so the client can clear a manual rain delay,
        // while an absent key leaves manualRainDelayTime out entirely.
        websocketParams["manualRainDelayTime"] = if (rain_delay_end_datetime.isEmpty()) "" else
            toTimestamp(rain_delay_end_datetime).toSecondsSince2000().toString()
    }

    // The topic ends with the 1-based channel number; websocket keys use a 0-based index
    val channel = topic.split("/").last().toIntOrNull() ?: 1
    // Example: a topic ending in /3 gives channel 3 and index 2; a non-numeric last segment falls
    // back to channel 1, index 0.
    val HWinfo_channel = channel - 1

    // Keys whose suffix is not an integer, or whose value is not a map, are skipped. Each matching
    // entry may overwrite isRunning and related keys, so when several schedule statuses arrive
    // together the one handled last wins.
    message.keys.filter { it.startsWith("irrigation_schedule_status_") }.mapNotNull {
        val SCHEDULE_ID = it.removePrefix("irrigation_schedule_status_").toIntOrNull() ?: return@mapNotNull
        val settingJson = message[it] as? Map<*, *> ?: return@mapNotNull
        transformScheduleStatus(HWinfo_channel, SCHEDULE_ID, settingJson,websocketParams,subDevice)
    }

    
    message.keys.filter { it.startsWith("irrigation_plan_settings_") }.mapNotNull { 
        val SCHEDULE_ID = it.removePrefix("irrigation_plan_settings_").toIntOrNull() ?: return@mapNotNull
      val settingJson = message[it] as? Map<*, *> ?: return@mapNotNull
      // The key joins the channel index and schedule id with no separator; for example, index 2
      // and schedule 5 give schedule_25.
      websocketParams["schedule_${HWinfo_channel}${SCHEDULE_ID}"] = buildSchedule(settingJson)
    }
    
    val delete_id =  message["irrigation_plan_removed"] as? Number
    delete_id?.let {
        // A removed plan writes the literal $UNSET under the same key pattern that buildSchedule
        // results use, so the removal targets the same entry.
        websocketParams["schedule_${HWinfo_channel}${it}"] = "\$UNSET"
    }
}

/**
 * Maps one plan-settings object to the schedule shape, filling a default for every missing field
 * so the result always has the same set of keys.
 */
private fun buildSchedule(irrigationPlanSettings: Map<*, *>): Map<String, Any> {
        val irrigation_mode = irrigationPlanSettings["irrigation_mode"]  as? String ?: "duration"
        val loop_type = irrigationPlanSettings["loop_type_mode"] as? String ?: "weekdays"
        val create_datetime_string = irrigationPlanSettings["create_datetime"]  as? String
        // A missing create_datetime yields 0 and so a createTime of "0"; a present but malformed
        // one throws from toTimestamp.
        val create_datetime = if (create_datetime_string != null) toTimestamp(create_datetime_string) else 0L
        val enable_date = irrigationPlanSettings["enable_date"] as? String ?: ""
        val start_time = irrigationPlanSettings["start_time"] as? String ?: ""
        val date_time = "${enable_date} ${start_time}"
        // enable_date and start_time are joined as "date HH:mm" and read in the device's default
        // time zone; if either is missing the joined text fails to parse and effectiveTime is
        // built from 0.
        val effective_timeStamp = toDateTimeTimestamp(date_time)
        // Unknown or missing loop types fall back to week, matching the weekdays default above.
        val type = when (loop_type) {
            "weekdays" -> "week"
            "even_days" -> "even"
            "day_interval" -> "interval"
            "odd_days" -> "odd"
            else -> "week"
        }
        // A linked map keeps Sunday-first order, so the weeks list always comes out ascending
        // within 0..6.
        val dayMap = linkedMapOf(
            "sunday" to 0,
            "monday" to 1,
            "tuesday" to 2,
            "wednesday" to 3,
            "thursday" to 4,
            "friday" to 5,
            "saturday" to 6
        )
        val isWeekdays = irrigationPlanSettings["loop_type_week_days"] as? Map<*, *>
        val weeks: List<Int> = if (isWeekdays != null) {
            // Only days whose value is exactly Boolean true are kept; for example, monday=true and
            // friday=true with all other days false give [1, 5].
            dayMap.filterKeys { key -> isWeekdays[key] == true }.values.toList()
        } else {
            emptyList<Int>()
        }
        // The interval defaults to 1 when absent, and fractional numbers are truncated by toInt.
        val interday = (irrigationPlanSettings["loop_type_interval_days"] as? Number)?.toInt() ?: 1
        // Only capacity mode is volume-based; duration and duration_with_interval both map to
        // time, and the latter also sets timeInfo.repeat.
        val waterType = if (irrigation_mode == "capacity") "volume" else "time"
        // createTime is Unix-epoch seconds from dividing milliseconds by 1000, whereas
        // effectiveTime goes through toSecondsSince2000, so the two fields are on different bases.
        return mapOf(
            "enable" to (irrigationPlanSettings["enable_state"] as? Boolean ?: false), 
            "createTime" to (create_datetime / 1000).toString(),
            "effectiveTime" to effective_timeStamp.toSecondsSince2000().toString(),
            "startTime" to timeToSeconds(start_time).toString(),
            "waterType" to waterType,
            "repeatInfo" to mapOf(
                "type" to type,
                "weeks" to weeks,
                "intervalValue" to interday
            ),
            "timeInfo" to mapOf(
                "repeat" to (irrigation_mode =="duration_with_interval"),
                "waterDuration" to ((irrigationPlanSettings["irrigation_total_duration"] as? Number)?.toInt() ?: 0),
                "runtime" to ((irrigationPlanSettings["irrigation_duration"] as? Number)?.toInt() ?: 0),
                "interval" to ((irrigationPlanSettings["interval_duration"] as? Number)?.toInt() ?: 0)
            ),
            "volumeInfo" to run {
                // The amount is truncated to Int before any conversion, so 2.7 gallons is treated
                // as 2.
                val irrigationAmount = irrigationPlanSettings["irrigation_amount"] as? Number ?: 0
                val irrigationAmountUnit = irrigationPlanSettings["irrigation_amount_unit"] as? String ?: "liter"
                // All three outputs come from one stored value: the amount is copied as is for its
                // own unit and converted for the other two. For example, 10 with unit gallon gives
                // waterAmountGal 10, waterAmount convertGallonsToL(10), and waterAmountImGal
                // converted from those litres.
                val liter = when {
                    irrigationAmountUnit == "imperial_gallon" -> convertImperialGallonsToL(irrigationAmount.toInt())
                    irrigationAmountUnit == "gallon" || irrigationAmountUnit == "us_gallon" -> convertGallonsToL(irrigationAmount.toInt())
                    else -> irrigationAmount.toInt()
                }
                val gallon = when {
                    irrigationAmountUnit == "gallon" || irrigationAmountUnit == "us_gallon" -> irrigationAmount.toInt()
                    // Imperial gallons reach US gallons by way of litres, so both conversion
                    // helpers apply in turn.
                    irrigationAmountUnit == "imperial_gallon" -> convertLToGallons(convertImperialGallonsToL(irrigationAmount.toInt()))
                    else -> convertLToGallons(irrigationAmount.toInt())
                }
                val imperialGallon = when {
                    irrigationAmountUnit == "imperial_gallon" -> irrigationAmount.toInt()
                    irrigationAmountUnit == "gallon" || irrigationAmountUnit == "us_gallon" -> convertLToImperialGallons(convertGallonsToL(irrigationAmount.toInt()))
                    else -> convertLToImperialGallons(irrigationAmount.toInt())
                }
                mapOf(
                    "waterAmount" to liter,
                    "waterAmountGal" to gallon,
                    "waterAmountImGal" to imperialGallon,
                    "failsafe" to ((irrigationPlanSettings["fail_safe"] as? Number)?.toInt() ?: 0)
                )
            }
        )
}

/**
 * Unlike toTimestamp, any parse failure here is caught and returns 0, and the text carries no zone
 * offset, so the device's default zone decides the instant.
 */
private fun toDateTimeTimestamp(isoDateTime: String): Long {
    return try {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
        fmt.timeZone = TimeZone.getDefault()
        fmt.parse(isoDateTime)?.time ?: 0
    } catch (e: Exception) {
        0
    }
}


/**
 * Handles one schedule status entry. It returns without writing anything when schedule_status or
 * irrigation_mode is missing, and a status other than standby, end, start or running also writes
 * nothing.
 */
private fun transformScheduleStatus(HW_channel: Int,
                                    SCHEDULE_ID: Int,
                                    scheduleStatus: Map<*, *>,
                                    websocketParams: MutableMap<String, Any>,
                                    subDevice: SubDevice) {
    val schedule_status = scheduleStatus["schedule_status"] as? String ?: return
    val irrigationMode = scheduleStatus["irrigation_mode"] as? String ?: return

    // start_time, expected_end_time and actual_end_time are each optional, but any one that is
    // present with a bad format throws from toTimestamp.
    val start_timestamp = (scheduleStatus["start_time"] as? String)?.let { toTimestamp(it) }
    val expected_end_time = (scheduleStatus["expected_end_time"] as? String)?.let { toTimestamp(it) }

    val actual_end_time = scheduleStatus["actual_end_time"] as? String
    val actual_time = (actual_end_time?.let { toTimestamp(it) })

    val irrigation_amount_unit = scheduleStatus["irrigation_amount_unit"] as? String ?: "liter"
    val schedule_type = scheduleStatus["schedule_type"] as? String
    val expected_irrigation_amount =
        (scheduleStatus["expected_irrigation_amount"] as? Number)?.toFloat() ?: (0f)
    val actual_irrigation_amount = (scheduleStatus["actual_irrigation_amount"] as? Number)?.toFloat() ?: (0f)

    //[duration, duration_with_interval, capacity]
    val type = if (irrigationMode == "capacity") "volume" else "time"
    val control_mode = if (schedule_type == "automatic") "auto" else "manual" //:[automatic,manual]

    // volumeLiterValue is the amount actually delivered, converted to litres after truncation to
    // Int.
    val volumeLiterValue = when {
        irrigation_amount_unit == "liter" -> actual_irrigation_amount.toInt()
        irrigation_amount_unit == "gallon" || irrigation_amount_unit == "us_gallon" -> convertGallonsToL(actual_irrigation_amount.toInt())
        irrigation_amount_unit == "imperial_gallon" -> convertImperialGallonsToL(actual_irrigation_amount.toInt())
        else -> actual_irrigation_amount.toInt()
    }
    // Remaining volume is expected minus actual, floored at zero: expected 50 and actual 30 give
    // 20, while an actual of 55 gives 0. The subtraction happens in the reported unit, before
    // conversion.
    val diff = (expected_irrigation_amount - actual_irrigation_amount).coerceAtLeast(0f)
    val diffLiterValue = when {
        irrigation_amount_unit == "liter" -> diff
        irrigation_amount_unit == "gallon" || irrigation_amount_unit == "us_gallon" -> convertGallonsToL(diff.toInt()).toFloat()
        irrigation_amount_unit == "imperial_gallon" -> convertImperialGallonsToL(diff.toInt()).toFloat()
        else -> diff
    }
    when (schedule_status) {
        //[ start,standby,end,running]
        "standby" -> {
            // nextRecord is written even when the checks below return early.
            if (start_timestamp != null) {
                websocketParams["nextRecord_${HW_channel}"] = start_timestamp.toSecondsSince2000().toString()
            }
            // This reads the same key that the start/running branch writes into websocketParams.
            val runningScheduleIndex = DeviceStatusManager.getStatusProperty(subDevice.deviceid, "runningScheduleIndex_$HW_channel") as? Int
            val current_control = DeviceStatusManager.getStatusProperty(subDevice.deviceid, "controlMode") as? String //這個是舊的
            //當有兩個排程的時候，要判斷目前的control是否相同
            val checkStatus = current_control?.let {
                control_mode == current_control
            } ?: true
            Log.d("TAG", "transformScheduleStatus: ${control_mode} == ${current_control} ")
            // && binds tighter than ||, so this returns when another schedule id is recorded as
            // running on this channel, or when the control modes differ. With no recorded index
            // and a matching or unknown mode, it falls through.
            if (runningScheduleIndex != null && runningScheduleIndex != SCHEDULE_ID || !checkStatus) return
            websocketParams["isRunning"] = false
            // ThrottleReporter's entry for this device is removed only on this path, not in the
            // end branch.
            ThrottleReporter.remove(subDevice.deviceid)
        }

        "end" -> {
            // lastRecord keeps the delivered volume in all three units, each computed from the
            // litre value.
            val currentRecord = mapOf( 
                "startTime" to start_timestamp?.let { it.toSecondsSince2000() }.toString(), 
                "endTime" to actual_time?.let { it.toSecondsSince2000() }.toString(),
                "volume" to volumeLiterValue,
                "volumeGal" to convertLToGallons(volumeLiterValue),
                "volumeImGal" to convertLToImperialGallons(volumeLiterValue)
            )
            websocketParams["lastRecord_${HW_channel}"] = currentRecord
            
            val resultMap = mutableMapOf<String, Any>(
                "type" to type
            )
            // After an end, a time-based record is reset with zero start and end times, while a
            // volume-based one reports what was left undelivered.
            when (type) {
                "time" -> {
                    resultMap["startTime"] = (0).toString()
                    resultMap["endTime"] = (0).toString()
                }

                "volume" -> {
                    resultMap["remainVolume"] = diffLiterValue.toInt()
                    resultMap["remainVolumeGal"] = convertLToGallons(diffLiterValue.toInt())
                    resultMap["remainVolumeImGal"] = convertLToImperialGallons(diffLiterValue.toInt())
                }
            }
            websocketParams["currentRecord_${HW_channel}"] = resultMap
            
            // Unlike standby, this check ignores control mode.
            val runningScheduleIndex = DeviceStatusManager.getStatusProperty(subDevice.deviceid, "runningScheduleIndex_$HW_channel") as? Int
            if (runningScheduleIndex != null && runningScheduleIndex != SCHEDULE_ID) return //如果上次的排程id與這次的id不相同時就不再繼續走
            websocketParams["isRunning"] = false
        }

        "start","running" -> {
            // A running report always marks the valve running and records its outlet and control
            // mode, without the checks the other branches make.
            websocketParams["isRunning"] = true
            websocketParams["runningOutlet"] = HW_channel
            websocketParams["controlMode"] = control_mode
     
            val resultMap = mutableMapOf<String, Any>(
                "type" to type
            )
            start_timestamp?.let {
                 resultMap["startTime"] = it.toSecondsSince2000().toString()   
            }
            expected_end_time?.let {
                resultMap["endTime"] = it.toSecondsSince2000().toString()
            }

            // Remaining volume is written for time-based runs too, computed from whatever amounts
            // the status carried, which default to 0.
            resultMap["remainVolume"] = diffLiterValue.toInt()
            resultMap["remainVolumeGal"] = convertLToGallons(diffLiterValue.toInt())
            resultMap["remainVolumeImGal"] = convertLToImperialGallons(diffLiterValue.toInt())

            // This matches the key that the standby and end branches read from DeviceStatusManager
            // to tell schedules apart.
            websocketParams["runningScheduleIndex_$HW_channel"] = SCHEDULE_ID
            websocketParams["currentRecord_${HW_channel}"] = resultMap
        }
    }
}

/**
 * The pattern requires seconds and an offset such as Z or +08:00, and parse throws on text that
 * does not match; none of the callers here catch it. A new formatter is built on each call.
 */
private fun toTimestamp(isoDateTime: String): Long {
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
    return formatter.parse(isoDateTime)?.time ?: 0L
}
