/*
 * Turns app websocket parameters for electricity pricing, usage reset and cost reads into
 * MqttControlMessage objects addressed to a device by MAC. Prices arrive scaled by 100 and are
 * divided back to decimals by toMqttDecimal, through scaleNumberList for plain arrays and
 * convertPeriods for tariff periods. convertPriceList builds one price structure that both the
 * current and the next tariff transforms use; those two differ only in the input key they read and
 * the output key they write. When the tariff or reset parameter is missing or has the wrong type,
 * the message still goes out on the same topic with empty params.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.device.MqttControlMessage
import java.util.Date

// 电费（电价）: electricCost 模块
// 注意：平台缩放 100 倍，如价格 1200 → 12.00

private fun Number.toMqttDecimal(scale: Int = 100): Double = toDouble() / scale

/**
 * Entries that are not numbers are dropped rather than failing, so [1200, "x", 350] becomes [12.0,
 * 3.5]; a null list gives an empty list.
 */
private fun scaleNumberList(list: List<*>?): List<Double> =
    list?.filterIsInstance<Number>()?.map { it.toMqttDecimal() } ?: emptyList()

/**
 * 将电费配置 Map 转换为 MQTT 电价结构
 * 输入 Map 包含字段: general.cost, timeOfUse, timeOfUseWeek, effectiveTime
 * 输出: { "mode": "fixed_rate"/"time_of_use_rate", "effective_time": "ISO8601", "normal_price": Double, ... }
 *
 * effective_time 使用 ISO 8601 格式，精确到天
 */
private fun convertPriceList(tariff: Map<*, *>): Map<String, Any> {
    // A missing general map, a missing cost or a cost that is not a number all give 0.0; a cost of
    // 1200 gives 12.0.
    val generalCost = ((tariff["general"] as? Map<*, *>)?.get("cost") as? Number)
        ?.toMqttDecimal() ?: 0.0
    val timeOfUse = tariff["timeOfUse"] as? List<*>
    val timeOfUseWeek = tariff["timeOfUseWeek"] as? List<*>

    // 优先使用 App 传入的时间戳直接转换（运行时 APP 传参），无时间戳时使用发送时间
    val rawTimestamp = tariff["effectiveTime"] as? String ?: ""
    // A non-empty effectiveTime is read as a Long timestamp. If toLong or the conversion throws,
    // runCatching falls back to the raw string, so effective_time is never left out.
    val effectiveTimeMs = if (rawTimestamp.isNotEmpty()) {
        // 运行时回调路径：时间戳转为当天零点的 ISO 8601，解析失败时原样使用
        runCatching { DateTimeUtil.timestampToIso8601DayStart(rawTimestamp.toLong()) }.getOrDefault(rawTimestamp)
    } else {
        // 设备上线推送路径：使用当前时间，ISO 8601 格式
        DateTimeUtil.timestampToIso8601DayStart(Date().time)
    }

    // Only timeOfUse decides the mode: a timeOfUseWeek list on its own does not switch to
    // time_of_use_rate. In fixed_rate mode no period lists are written.
    val mode = if (timeOfUse.isNullOrEmpty()) "fixed_rate" else "time_of_use_rate"

    return mutableMapOf<String, Any>().apply {
        put("mode", mode)
        put("effective_time", effectiveTimeMs)
        put("normal_price", generalCost)
        if (mode == "time_of_use_rate") {
            put("workday_periods", convertPeriods(timeOfUse))
            // timeOfUseWeek may be null or missing here, and then weekend_periods is an empty
            // list.
            put("weekend_periods", convertPeriods(timeOfUseWeek))
        }
    }
}

/**
 * Entries that are not maps are skipped, and a missing start or stop becomes an empty string.
 * {start:"08:00", stop:"12:00", cost:85} gives price 0.85, but a missing cost puts Int 0 where
 * other entries have a Double.
 */
private fun convertPeriods(list: List<*>?): List<Map<String, Any>> =
    list?.filterIsInstance<Map<*, *>>()?.map { period ->
        mapOf(
            "start_time" to (period["start"] as? String ?: ""),
            "end_time" to (period["stop"] as? String ?: ""),
            "price" to ((period["cost"] as? Number)?.toMqttDecimal() ?: 0)
        )
    } ?: emptyList()

/**
 * Writes the tariff under current_price_list; if tariff is absent or not a map, params is empty.
 */
fun transformElectricCostWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    val tariff = websocketParams["tariff"] as? Map<*, *>
    return if (tariff != null) {
        MqttControlMessage(
            topic = "zigbee/device/${deviceMac}/configure/electric-cost",
            params = mapOf("current_price_list" to convertPriceList(tariff))
        )
    } else {
        MqttControlMessage(topic = "zigbee/device/${deviceMac}/configure/electric-cost", params = emptyMap())
    }
}

/**
 * Same structure as the current tariff, read from tariffNew and written as next_price_list on the
 * same topic.
 */
fun transformElectricCostNewWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    val tariffNew = websocketParams["tariffNew"] as? Map<*, *>
    return if (tariffNew != null) {
        MqttControlMessage(
            topic = "zigbee/device/${deviceMac}/configure/electric-cost",
            params = mapOf("next_price_list" to convertPriceList(tariffNew))
        )
    } else {
        MqttControlMessage(topic = "zigbee/device/${deviceMac}/configure/electric-cost", params = emptyMap())
    }
}

fun transformElectricCostUploadThresholdWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // APP 传入 uploadCostDay / uploadCostMonth 两个数组，部分字段可以缺失
    val uploadCostDay = websocketParams["uploadCostDay"] as? List<*>
    val uploadCostMonth = websocketParams["uploadCostMonth"] as? List<*>
    val message = mutableMapOf<String, Any>()
    // A key is added only for a non-empty list, so if both arrays are missing,
    // upload_threshold_node is still sent as an empty map. A non-empty list holding no numbers
    // gives an empty list under its key.
    if (!uploadCostDay.isNullOrEmpty()) message["today"] = scaleNumberList(uploadCostDay)
    if (!uploadCostMonth.isNullOrEmpty()) message["current_month"] = scaleNumberList(uploadCostMonth)
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/configure/electric-cost",
        params = mapOf("upload_threshold_node" to message)
    )
}

fun transformResetElectricConsumptionWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // If totalKwh is missing or not a String, the message has empty params. Only the exact string
    // "reset" asks for energyHistory to be reset.
    val totalKwh = websocketParams["totalKwh"] as? String ?: return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/update/system", params = emptyMap()
    )
    return if (totalKwh == "reset") {
        MqttControlMessage(topic = "zigbee/device/${deviceMac}/update/system", params = mapOf("resetData" to "energyHistory"))
    } else {
        MqttControlMessage(topic = "zigbee/device/${deviceMac}/update/system", params = emptyMap())
    }
}

fun transformReadElectricCostWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // A missing value defaults to costDay, and any value other than exactly "costMonth" reads
    // "today".
    val readElectricCost = websocketParams["readElectricCost"] as? String ?: "costDay"
    val type = if (readElectricCost == "costMonth") "current_month" else "today"
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/read/electric-cost",
        params = mapOf("type" to type)
    )
}
