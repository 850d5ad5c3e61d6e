/*
 * Converts water-valve commands that arrive as WebSocket parameter maps into MqttControlMessage
 * objects, with topics built from the sub-device's mac and a channel number. The schedule
 * transform takes its channel and plan index from the digits after "schedule_". buildPlanSettings
 * then maps the nested plan map field by field and reads the device's current status only for the
 * volume unit. Private helpers turn repeat types, week lists, seconds-of-day and timestamps into
 * the device-side strings. Two list helpers split one parameter map into separate single-key maps
 * appended to a list the caller owns.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.toStandardTimestamp
import com.galrenex.zigbee.device.MqttControlMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun transformIrrigationScheduleWebSocket2Mqtt(
    subDevice: SubDevice, websocketParams: Map<String, Any?>
): MqttControlMessage? {

    // Only the first key starting with "schedule_" is used, and any others in the same map are
    // ignored; with no such key the result is null.
    val scheduleId3digit =
        websocketParams.keys.firstOrNull { it.startsWith("schedule_") }?.removePrefix("schedule_")
            ?: return null

    // The suffix needs at least two digit characters: the first is the zero-based channel and the
    // second is the plan index. For example, "schedule_13" gives channel 1, plan 3 and topic
    // suffix 2. A shorter or non-digit suffix throws here instead of returning null.
    val channel = scheduleId3digit[0].digitToInt()
    val scheduleId = scheduleId3digit[1].digitToInt()

    // The literal "$UNSET" value sends only the plan index as irrigation_plan_remove, with no
    // status lookup.
    if (websocketParams["schedule_$scheduleId3digit"] == "\$UNSET") {
        val topic =
            "zigbee/device/${subDevice.mac}/update/water-valve-schedule/${channel + 1}"
        return MqttControlMessage(
            topic = topic,
            params = mapOf("irrigation_plan_remove" to scheduleId)
        )
    }


    // Any value that is neither the marker nor a map yields null.
    val wsplanSettings = (websocketParams["schedule_$scheduleId3digit"] as? Map<*, *>) ?: return null

    // The status is used only to choose the volume unit in buildPlanSettings.
    val status = DeviceStatusManager.getStatus(subDevice.deviceid)

    val topic = "zigbee/device/${subDevice.mac}/update/water-valve-schedule/${channel+1}"
    val payload = mapOf("irrigation_plan_settings_$scheduleId" to buildPlanSettings(wsplanSettings, status))


    return MqttControlMessage(
        topic = topic,
        params = payload
    )

}


fun transformRainDelayWebSocket2Mqtt(
    subDevice: SubDevice, websocketParams: Map<String, Any?>, channel:Int = 1
): MqttControlMessage? {
    // The delay must arrive as a string of digits; a numeric value returns null.
    val rainDelayStr = websocketParams["manualRainDelayTime"] as? String ?: return null
    val longValue = rainDelayStr.toLongOrNull() ?: return null

    val millis = longValue.toStandardTimestamp()
    // Zero is replaced by the current time instead of being passed through toStandardTimestamp's
    // result.
    val resolved = if (longValue == 0L) System.currentTimeMillis() else millis
    val isoDateTime = toIsoDateTime(resolved)


    // Unlike the schedule transform, this channel is used as given, with no +1.
    val topic = "zigbee/device/${subDevice.mac}/update/water-valve-schedule/${channel}"
    val payload = mapOf("rain_delay" to isoDateTime)

    return MqttControlMessage(
        topic = topic,
        params = payload
    )
}

// ----------私有方法-----------------
private fun toLoopTypeMode(repeatInfo: Map<*, *>): String {
    // A missing or unknown type falls back to "weekdays", so loop_type_mode is set whenever
    // repeatInfo exists.
    return when (repeatInfo["type"] as? String) {
        "week" -> "weekdays"
        "odd" -> "odd_days"
        "even" -> "even_days"
        "interval" -> "day_interval"
        else -> "weekdays"
    }
}

private fun toWeekDays(repeatInfo: Map<*, *>): Map<String, Boolean>? {
    // Only the "week" type yields a day map; for other types the null result is dropped later in
    // buildPlanSettings.
    if (repeatInfo["type"] != "week") return null
    val weeks = repeatInfo["weeks"] as? List<*> ?: return null
    // Indices 0 to 6 stand for Sunday to Saturday, and non-numbers are dropped. For example,
    // [1,3,5] sets monday, wednesday and friday to true and the rest to false.
    val weekList = weeks.mapNotNull { (it as? Number)?.toInt() }
    return mapOf(
        "sunday" to weekList.contains(0),
        "monday" to weekList.contains(1),
        "tuesday" to weekList.contains(2),
        "wednesday" to weekList.contains(3),
        "thursday" to weekList.contains(4),
        "friday" to weekList.contains(5),
        "saturday" to weekList.contains(6)
    )
}

/**
 * "volume" gives capacity, and "time" with timeInfo.repeat exactly true gives
 * duration_with_interval. Everything else, including unknown types, gives duration.
 */
private fun toIrrigationMode(waterType: String?, timeInfo: Map<*, *>?): String {
    if (waterType == "volume") return "capacity"
    if (waterType == "time") {
        if (timeInfo?.get("repeat") == true) {
            return "duration_with_interval"
        }
    }
    return "duration"
}

private fun toLocalDate(timestamp: String): String {
    // toLong throws on a non-numeric string; the caller passes the output of toStandardTimestamp.
    val ts = timestamp.toLong()
    val date = Date(ts)   // 已然是以本地时区计算时间的
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    return formatter.format(date)
}

fun toHHmm(start: String): String {
    // The input is seconds since midnight, and a non-integer gives "--:--". For example, 27000
    // gives 7 hours and 30 minutes, so "07:30". Values of 86400 or more print hours above 23 as
    // they are.
    val totalSeconds = start.toIntOrNull() ?: return "--:--"

    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60

    return String.format(Locale.ROOT, "%02d:%02d", hours, minutes)
}


private fun toIsoDateTime(timestamp: String): String {
    val ts = timestamp.toLong()
    val date = Date(ts)
    // XXX writes the offset of the JVM default time zone, such as +08:00, or Z at UTC.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
    return formatter.format(date)
}

private fun toIsoDateTime(timestamp: Long): String {
    val date = Date(timestamp)
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
    return formatter.format(date)
}

private fun buildPlanSettings(
    wsplanSettings: Map<*, *>, status: Map<String, Any?>
): Map<String, Any?> {
    val repeatInfo = wsplanSettings["repeatInfo"] as? Map<*, *>
    val timeInfo = wsplanSettings["timeInfo"] as? Map<*, *>
    val volumeInfo = wsplanSettings["volumeInfo"] as? Map<*, *>
    // A missing waterType counts as "time".
    val waterType = wsplanSettings["waterType"] as? String ?: "time"
    val createTime = wsplanSettings["createTime"] as? String
    val createTimestamp = createTime?.toStandardTimestamp()

    // "g" and "imG" read the gallon fields, and any other or missing unit reads liters. A missing
    // amount falls back to 30, so unit "g" with only waterAmount present still sends 30.
    val volumeUnit = (status["volumeUnit"] as? String) ?: "l"
    val irrigationAmount = when (volumeUnit) {
        "g" -> (volumeInfo?.get("waterAmountGal") as? Number)?.toInt()
        "imG" -> (volumeInfo?.get("waterAmountImGal") as? Number)?.toInt()
        else -> (volumeInfo?.get("waterAmount") as? Number)?.toInt()
    } ?: 30


    // effectiveTime is sent as a date only, without a time of day.
    val enableDate =
        (wsplanSettings["effectiveTime"] as? String)?.toStandardTimestamp()
            ?.let { toLocalDate(it) }


    val startTime = (wsplanSettings["startTime"] as? String)?.let { toHHmm(it) }


    // Pairs are used so that absent fields can be filtered out. enable_state, irrigation_mode,
    // irrigation_amount_unit and irrigation_amount are always present.
    val wsplanSettingsData = listOf(
        "enable_state" to (wsplanSettings["enable"] as? Boolean == true),
        "loop_type_mode" to (repeatInfo?.let { toLoopTypeMode(it) }),
        "loop_type_week_days" to (repeatInfo?.let { toWeekDays(it) }),
        "loop_type_interval_days" to (repeatInfo?.get("intervalValue") as? Number)?.toInt(),
        "enable_date" to enableDate,
        "start_time" to startTime,
        "irrigation_mode" to toIrrigationMode(waterType, timeInfo),

        "irrigation_total_duration" to (timeInfo?.get("waterDuration") as? Number)?.toInt(),
        "irrigation_duration" to (timeInfo?.get("runtime") as? Number)?.toInt(),
        "interval_duration" to (timeInfo?.get("interval") as? Number)?.toInt(),

        "irrigation_amount_unit" to when (volumeUnit) {
            "g" -> "gallon"
            "imG" -> "imperial_gallon"
            else -> "liter"
        },

        "irrigation_amount" to irrigationAmount,
        "fail_safe" to (volumeInfo?.get("failsafe") as? Number)?.toInt(),
        "create_datetime" to createTimestamp?.let { toIsoDateTime(it) },
    )

    // Only null entries are dropped, so false and 0 are still sent.
    return wsplanSettingsData.filter { it.second != null }.toMap()
}

/**
 * 浇水凭借天气调整向量
 */
fun transformWeatherAdjustmentWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any?>,
    channel: Int = 1
): MqttControlMessage {
    val adjustByRain = websocketParams["adjustByRain"] as? Map<*, *>
    val adjustByHumidity = websocketParams["adjustByHumidity"] as? Map<*, *>
    val adjustByTemp = websocketParams["adjustByTemp"] as? Map<*, *>

    // This transform uses the "configure" path, while the others use "update".
    val topic = "zigbee/device/${subDevice.mac}/configure/water-valve-schedule/$channel"

    // The three enable flags are always sent and are false when absent; a threshold is dropped
    // when it is missing or not numeric, and toInt truncates fractions.
    val weather_based_adjustment = listOf(
        "enable_rain_delay" to (adjustByRain?.get("enable") as? Boolean == true),
        "enable_humidity_delay" to (adjustByHumidity?.get("enable") as? Boolean == true),
        "enable_frost_delay" to (adjustByTemp?.get("enable") as? Boolean == true),

        "rain_probability_threshold" to (adjustByRain?.get("value") as? Number)?.toInt(),
        "humidity_delay_threshold" to (adjustByHumidity?.get("value") as? Number)?.toInt(),
        "frost_temperature_threshold" to (adjustByTemp?.get("value") as? Number)?.toInt()

    ).filter { it.second != null }.toMap()


    val payload = mapOf(
        "weather_based_adjustment" to weather_based_adjustment
    )

    return MqttControlMessage(
        topic = topic,
        params = payload
    )
}


/**
 * 浇水计划场景将在多少分钟后执行
 */
fun transformPlanDelayFromSceneWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any?>,
    channel: Int = 1
): MqttControlMessage? {
    // Any exception, including a missing planDelayFromScene, is logged and turned into null.
    return try {
        // 提取参数
        val planDelayFromScene = websocketParams["planDelayFromScene"] as? Number
            ?: throw IllegalArgumentException("Invalid or missing planDelayFromScene")

        val framefiveMinesValut = planDelayFromScene.toLong()

        val topic = "zigbee/device/${subDevice.mac}/update/water-valve-schedule/$channel"

        // The value is in minutes. For example, 30 gives now plus 1,800,000 ms, sent under the
        // same rain_delay key as the rain-delay transform.
        val timestamp = System.currentTimeMillis() + framefiveMinesValut * 60 * 1000

        val payload = mapOf(
            "rain_delay" to toIsoDateTime(timestamp),
        )


        MqttControlMessage(
            topic = topic,
            params = payload
        )

    } catch (e: Exception) {
        Logger.d("transformPlanDelayFromSceneWebSocket2Mqtt", "解析异常：$e")
        null
    }
}


/**
 * Each key set becomes its own map, appended in the order switch_00 then planDelayFromScene.
 * Absent keys add nothing and other keys are dropped. For example, {switch_00, planDelayFromScene,
 * x} appends two maps.
 */
fun transform7047PlanDelayFromSceneListWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    val keysList = listOf(
        setOf("switch_00"),
        setOf("planDelayFromScene")
    )

    keysList.forEach { keys ->
        val filtered = websocketParams
            .filterKeys { it in keys }
        if (filtered.isNotEmpty()) {
            websocketParamsList.add(filtered)
        }
    }
}


/**
 * Same splitting as the 7047 variant, with switch_01 added, so up to three maps are appended in
 * key-set order.
 */
fun transform7048PlanDelayFromSceneListWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>, websocketParams: Map<String, Any?>
) {
    val keysList = listOf(
        setOf("switch_00"), setOf("switch_01"), setOf("planDelayFromScene")
    )

    keysList.forEach { keys ->
        val filtered = websocketParams.filterKeys { it in keys }
        if (filtered.isNotEmpty()) {
            websocketParamsList.add(filtered)
        }
    }
}
