/*
 * Decodes per-day hex strings into a weekly schedule and wraps it in a message for the auto-mode
 * setpoint topic. convertHexToWeeklySchedule does all the parsing; the transform function only
 * adds the topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

@Suppress("ConstPropertyName", "ObjectPropertyName")
val ServerMapZigbee = mapOf(
    "mon" to "Monday",
    "tues" to "Tuesday",
    "wed" to "Wednesday",
    "thur" to "Thursday",
    "fri" to "Friday",
    "sat" to "Saturday",
    "sun" to "Sunday"
)

fun convertHexToWeeklySchedule(
    threshold: Float,
    websocketParams: Map<String, Any?>
): Map<String, Any?> {
    val weeklySchedule = mutableMapOf<String, Any?>()

    // Every key becomes a day entry; a non-String value is treated as "" and gives an empty list.
    websocketParams.keys.forEach { key ->
        val hexData = websocketParams[key] as? String ?: ""
        val dataList = mutableListOf<Any?>()

        // Each 8-hex-digit entry: 4 digits start time in minutes, 4 digits setpoint
        var i = 0
        // Trailing digits shorter than a full entry are ignored. Example: "01E0082A" gives start
        // 0x01E0 = 480 minutes and raw setpoint 0x082A = 2090, which is 20.9 with threshold 100. A
        // non-hex character makes toInt(16) throw NumberFormatException.
        while (i + 8 <= hexData.length) {
            val startTimeHex = hexData.substring(i, i + 4)
            val setpointHex = hexData.substring(i + 4, i + 8)

            val startTimeMin = startTimeHex.toInt(16)
            val setpoint = setpointHex.toInt(16).toDouble() / threshold

            val dataItem = mapOf(
                "startTimeInMinutes" to startTimeMin,
                "upperSetpoint" to setpoint
            )
            dataList.add(dataItem)
            
            i += 8
        }

        // Keys not in ServerMapZigbee are kept as given.
        val dayKey = ServerMapZigbee[key] ?: key
        weeklySchedule[dayKey] = dataList
    }

    return mapOf("weeklySchedule" to weeklySchedule)
}

fun transformThermostatScheduleConfigurationWebSocket2Mqtt(
    threshold: Float,
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val values = convertHexToWeeklySchedule(threshold, websocketParams)
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/thermostat-target-setpoint/auto-mode",
        params = values
    )
}
