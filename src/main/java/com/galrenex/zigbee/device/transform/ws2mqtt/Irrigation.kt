/*
 * Converts irrigation-device WebSocket parameters into MQTT topics and payloads built from the
 * device MAC. The power converter sends auto-mode requests through the auto-action converter,
 * which fills a map the caller owns with type and per-cycle duration, volume, interval and count.
 * Other requests become a plain on/off power state. The history converter maps a named range to a
 * type code plus UTC start and end times taken from the current clock. The multi-channel converter
 * picks a channel from the request or from DeviceStatusManager's stored switch states, and that
 * channel chooses the toggle topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * 将设备的 WebSocket 消息转换为 mqtt 消息：灌溉电源
 */
fun transformIrrigationPowerWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    val controlMode = websocketParams["controlMode"] as? String
    // Special handling for auto mode
    if (controlMode == "auto" && websocketParams["autoAction"] != null) {
        val mqttParams = mutableMapOf<String, Any?>()
        transformWebSocketIrrigationAutoActionToMqtt(
            websocketParams = websocketParams,
            mqttParams = mqttParams
        )
        return MqttControlMessage(
            topic = "zigbee/device/${subDevice.mac}/update/irrigation/auto-controller",
            params = mqttParams
        )
    }

    // Handle other cases (manual or generic power)
    val switch = websocketParams["switch"]
    // Only Boolean true turns power on; a missing switch, the string "true" or the number 1 all
    // give "off".
    val powerState = if (switch == true) "on" else "off"

    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/update/power",
        params = mapOf("powerState" to powerState)
    )
}

/**
 * 将自动控制动作从 WebSocket 格式转换为 MQTT 格式
 */
fun transformWebSocketIrrigationAutoActionToMqtt(
    websocketParams: Map<String, Any>,
    mqttParams: MutableMap<String, Any?>
) {
    // "mm:ss" 或 "HH:mm:ss" 转换为秒数
    fun parseTimeString(time: String?): Long {
        if (time.isNullOrEmpty()) {
            return 0
        }

        // Example: "01:30" gives 1*60+30 = 90 and "01:02:03" gives 3600+120+3 = 3723. A
        // non-numeric part throws NumberFormatException, and any other part count returns 0.
        val timePartsFormatHhMm = time.split(":")

        when (timePartsFormatHhMm.size) {
            2 -> {
                return timePartsFormatHhMm[0].toLong() * 60 + timePartsFormatHhMm[1].toLong()
            }
            3 -> {
                return timePartsFormatHhMm[0].toLong() * 3600 +
                        timePartsFormatHhMm[1].toLong() * 60 +
                        timePartsFormatHhMm[2].toLong()
            }
            else -> {
                return 0
            }
        }
    }

    // 解析自动控制动作
    fun parseAutoAction(action: Map<String, Any?>): Pair<Long?, Number?> {
        // A missing total gives a null perDuration, while a total with the wrong part count gives
        // 0. The value is kept only when it is already a Number.
        val totalTime = action["total"]?.toString()?.let { parseTimeString(it) }
        val totalValue = action["value"] as? Number
        return Pair(totalTime, totalValue)
    }

    Log.d("ws2mqtt", "transformWebSocketIrrigationAutoActionToMqtt: $websocketParams")

    // A missing autoAction, option or selected action map throws at these casts. The option string
    // is also the key of its action map, so option "x" reads autoAction["x"].
    @Suppress("UNCHECKED_CAST")
    val autoAction = websocketParams["autoAction"] as Map<String, Any>

    val option = autoAction["option"] as String

    @Suppress("UNCHECKED_CAST")
    val action = autoAction[option] as Map<String, Any>

    val (totalTime, totalValue) = parseAutoAction(action)

    // Map WebSocket option to MQTT type
    val type = option

    // prepare mqtt params
    mqttParams["type"] = type

    // A missing intervals value becomes "00:00:00", so intervalDuration is 0.
    val intervals = action["intervals"]?.toString() ?: "00:00:00"
    // Only an Int counts here; a Long or Double value falls back to a count of 1.
    val times = action["times"] as? Int

    mqttParams["action"] = mapOf(
        "perDuration" to totalTime,
        "perConsumedVolume" to totalValue,
        "intervalDuration" to parseTimeString(intervals),
        "count" to (times ?: 1)
    )
}

/**
 * 转换历史记录请求：WebSocket 到 MQTT
 */
fun transformWebSocketIrrigationGetHistory2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // 格式化为 "yyyy-MM-dd'T'HH:mm:ss'Z'" 形式，精确到秒
    fun utcDateToSeconds(calendar: Calendar): String {
        // The literal 'Z' is not a zone conversion, so the formatter is set to UTC explicitly.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(calendar.time)
    }

    // 获取指定时间范围的开始和结束时间
    fun getTimeRangeDescription(range: String): Map<String, String?> {
        // Each range clones this one instant before shifting it, so start and end come from the
        // same moment and end is never moved.
        val now = Calendar.getInstance()

        return when (range) {
            "last24Hours" -> {
                val yesterday = now.clone() as Calendar
                yesterday.add(Calendar.DAY_OF_MONTH, -1)
                mapOf("start" to utcDateToSeconds(yesterday), "end" to utcDateToSeconds(now))
            }

            "last30Days" -> {
                val thirtyDaysAgo = now.clone() as Calendar
                thirtyDaysAgo.add(Calendar.DAY_OF_MONTH, -30)
                mapOf("start" to utcDateToSeconds(thirtyDaysAgo), "end" to utcDateToSeconds(now))
            }

            "last6Months" -> {
                val sixMonthsAgo = now.clone() as Calendar
                sixMonthsAgo.add(Calendar.MONTH, -6)
                mapOf("start" to utcDateToSeconds(sixMonthsAgo), "end" to utcDateToSeconds(now))
            }

            else -> {
                // An unknown range sends null start and end together with an empty type.
                mapOf("start" to null, "end" to null)
            }
        }
    }

    val timeRange = websocketParams["getHistory"]

    val type = when (timeRange) {
        "last24Hours" -> "oneDay"
        "last30Days" -> "30Days"
        "last6Months" -> "180Days"
        else -> ""
    }

    // A missing or non-String getHistory throws at this cast, even though the type was already set
    // to "".
    val timeRangeDescription = getTimeRangeDescription(timeRange as String)
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/read/irrigation/work-status",
        params = mapOf(
            "type" to type,
            "timeRange" to timeRangeDescription
        )
    )
}

/**
 * 将设备的 WebSocket 消息转换为 mqtt 消息（灌溉单路 + 城市供水开关）
 */
fun transformIrrigationPowerWithChannelWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // cancelWater true overrides switch_00 and always sends "off".
    val cancelWater = websocketParams["cancelWater"] as? Boolean ?: false
    if (cancelWater) {
        return MqttControlMessage(
            topic = "zigbee/device/${subDevice.mac}/update/power",
            params = mapOf("powerState" to "off")
        )
    }
    
    // 从 websocketParams 获取 switch 状态
    // 通道号统一使用 0
    val switchState = websocketParams["switch_00"] as? Boolean ?: false
    val toggleState = if (switchState) "on" else "off"
    
    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/update/power",
        params = mapOf("powerState" to toggleState)
    )
}

/**
 * 将设备的 WebSocket 消息转换为 mqtt 消息：灌溉多路控制单路 + 城市供水开关
 * 只处理当前选择的路的开关（或启动的路如果当前没选中则使用默认路0），城市供水默认关闭
 */
fun transformIrrigationMultiPowerWithChannelWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // 从 websocketParams 中找到当前选择的通道
    // 当前通道可能在 websocketParams 中有 switch_0x 参数，或者从设备状态获取
    var selectedChannel: Int? = null
    
    // 首先尝试从 websocketParams 中找到当前控制的通道（有 switch_0x 参数的通道）
    val switchKey = websocketParams.keys.find { it.startsWith("switch_0") }
    if (switchKey != null) {
        // Example: key "switch_01" ends in '1', giving channel 1. Only the first matching key in
        // the map's iteration order is used.
        selectedChannel = switchKey.last().digitToIntOrNull()
    }
    
    // 如果 websocketParams 中没有，从设备状态获取当前选择的路
    if (selectedChannel == null) {
        // Only channels 0 and 1 are checked, and the first one stored as true wins.
        val deviceStatus = DeviceStatusManager.getStatus(subDevice.deviceid)
        for (i in 0..1) {
            val switchX = "switch_0$i"
            if (deviceStatus[switchX] as? Boolean == true) {
                selectedChannel = i
                break
            }
        }
    }
    
    // 如果还是找不到，使用默认通道 0（fallback，正常情况下不应该出现）
    if (selectedChannel == null) {
        selectedChannel = 0
    }

    // 城市供水默认关闭
    val toggleState = if ((websocketParams["cancelWater"] as? Boolean) != true) {
        // The state is read from the request. When the channel came from stored status, the
        // request has no such key, so the state is "off".
        val switchX = "switch_0$selectedChannel"
        val switchXState = websocketParams[switchX] as? Boolean ?: false
        if (switchXState) "on" else "off"
    } else {
        "off"
    }
    
    // Topic index is one-based: channel 0 goes to toggle/1 and channel 1 to toggle/2.
    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/update/toggle/${selectedChannel + 1}",
        params = mapOf("toggleState" to toggleState)
    )
}
