/*
 * Turns the "oneKwh" action in a WebSocket request into an MQTT control message on a topic under
 * zigbee/device/<mac>/. The generic converter reads and updates power consumption with an
 * rlSummarize flag and a start/end time range. The 7054 converter, reached through oneKwhUiidMap,
 * sends start and stop as a configure request that carries an auto-stop time taken from the
 * device's cached status. Both converters share the same history query, and an unknown or missing
 * action gives a message with an empty topic and empty params.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * oneKwh (1KWh能耗) 的 WebSocket 到 MQTT 消息转换
 */
fun transformOneKwhWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    return when (websocketParams["oneKwh"]) {

        // =========================
        // 获取历史能耗
        // =========================
        "getHistory" -> {
            // A missing or non-numeric page becomes 0, and a fractional one is truncated, so 2.9
            // gives page 2.
            val page = (websocketParams["page"] as? Number)?.toInt() ?: 0
            MqttControlMessage(
                topic = "zigbee/device/${deviceMac}/read/chart-v2",
                params = mapOf(
                    "power_consumption" to mapOf(
                        "type" to "energy_record_24h",
                        "time_range" to mapOf("range" to "none"),
                        "page" to page
                    )
                )
            )
        }

        // =========================
        // 获取能耗状态
        // =========================
        "get" -> {
            // startTime and endTime are passed on only when they are Strings; any other value
            // reaches DateTimeUtil.utcDateToSeconds as null.
            MqttControlMessage(
                topic = "zigbee/device/${deviceMac}/read/power-consumption",
                params = mapOf(
                    "type" to "rlSummarize",
                    "timeRange" to mapOf(
                        "start" to DateTimeUtil.utcDateToSeconds(websocketParams["startTime"] as? String),
                        "end"   to DateTimeUtil.utcDateToSeconds(websocketParams["endTime"] as? String)
                    )
                )
            )
        }

        // =========================
        // 开始能耗统计
        // =========================
        "start" -> {
            // Start and stop use the same update topic and differ only in the rlSummarize flag,
            // true here and false for stop.
            MqttControlMessage(
                topic = "zigbee/device/${deviceMac}/update/power-consumption",
                params = mapOf("rlSummarize" to true)
            )
        }

        // =========================
        // 停止能耗统计
        // =========================
        "stop" -> {
            MqttControlMessage(
                topic = "zigbee/device/${deviceMac}/update/power-consumption",
                params = mapOf("rlSummarize" to false)
            )
        }

        else -> MqttControlMessage(topic = "", params = emptyMap())
    }
}

/**
 * 7054 能耗数据 WebSocket 到 MQTT 消息转换
 */
fun transformOneKwh7054WebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // Topics are built from the MAC, while the status lookup below uses deviceid.
    val devId = subDevice.mac
    val oneKwhAction = websocketParams["oneKwh"]
    // Read once before the action is matched, so it is fetched even for getHistory and get, which
    // do not use it; a non-String status value becomes null.
    val autoStop = DeviceStatusManager
        .getStatusProperty(subDevice.deviceid, "autoStop") as? String

    return when (oneKwhAction) {
        "getHistory" -> {
            val page = (websocketParams["page"] as? Number)?.toInt() ?: 0
            MqttControlMessage(
                topic = "zigbee/device/${devId}/read/chart-v2",
                params = mapOf(
                    "power_consumption" to mapOf(
                        "type" to "energy_record_24h",
                        "time_range" to mapOf("range" to "none"),
                        "page" to page
                    )
                )
            )
        }
        "get" -> {
            // Unlike the generic variant, this status query sends no time range.
            MqttControlMessage(
                topic = "zigbee/device/${devId}/read/power-consumption",
                params = mapOf(
                    "type" to "energyRecordStatus"
                )
            )
        }
        "start" -> {
            // Start and stop both send the same autoStopTime, converted from the cached autoStop
            // value.
            MqttControlMessage(
                topic = "zigbee/device/${devId}/configure/power-consumption",
                params = mapOf(
                    "energyRecorderScene" to mapOf(
                        "energyRecorderSwitch" to "start",
                        "autoStopTime" to convertAutoStopToSeconds(autoStop)
                    )
                )
            )
        }
        "stop" -> {
            MqttControlMessage(
                topic = "zigbee/device/${devId}/configure/power-consumption",
                params = mapOf(
                    "energyRecorderScene" to mapOf(
                        "energyRecorderSwitch" to "stop",
                        "autoStopTime" to convertAutoStopToSeconds(autoStop)
                    )
                )
            )
        }

        else -> MqttControlMessage(topic = "", params = emptyMap())
    }
}

/**
 * oneKwh 的 MQTT 消息转换器映射
 */
val oneKwhUiidMap: Map<Int, (SubDevice, Map<String, Any>) -> MqttControlMessage> =
    mapOf(
        7054 to ::transformOneKwh7054WebSocket2Mqtt
    )
