/*
 * Converts app settings for the run-completion and maintenance-reminder scenes, and requests to
 * reset or read maintenance runtime, into MQTT control messages. Power thresholds are multiplied
 * by 100 and truncated to Int by toZigbeeInt. ElectricCost goes the other way, dividing by 100.
 * Each optional field goes into a scene map only when it is present with the expected type, so
 * settings that are not given are left out instead of being sent as defaults.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

// 功率（电量）: electricPower 模块

private fun Number.toZigbeeInt(scale: Int): Int = (this.toFloat() * scale).toInt()

// 电表扩展: 周期场景（electricPower 场景）
fun transformElectricPowerSceneWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // These are safe casts: a value of the wrong type, such as the string "true", is treated as
    // absent.
    val cycleAlert = websocketParams["cycleAlert"] as? Boolean
    val cycleEndOff = websocketParams["cycleEndOff"] as? Boolean
    val standByPower = websocketParams["standByPower"] as? Number
    val standByDuration = websocketParams["standByDuration"] as? Number
    // Even when none of the four fields is present, runCompletionScene is still sent, as an empty
    // map.
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/configure/electric-power",
        params = mapOf(
            "runCompletionScene" to mutableMapOf<String, Any>().apply {
                if (cycleAlert != null) put("runCompletionAlert", cycleAlert)
                if (cycleEndOff != null) put("autoPowerOffAfterAlert", cycleEndOff)
                // The value goes through Float and is truncated toward zero, so 12.5 becomes 1250
                // and any digits past the second decimal place are lost.
                if (standByPower != null) put("standbyPowerThreshold", standByPower.toZigbeeInt(100))
                // The duration is truncated to Int without scaling, so 30.9 becomes 30.
                if (standByDuration != null) put("standbyPowerDuration", standByDuration.toInt())
            }
        )
    )
}

/**
 * If maintenance is missing or not a map, the message goes out with empty params.
 */
fun transformMaintenanceReminderWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // APP 传入对象 {alert: Boolean, power: Num, time: Num}，部分字段可选
    val maintenance = websocketParams["maintenance"] as? Map<*, *> ?: return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/configure/electric-power",
        params = emptyMap()
    )
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/configure/electric-power",
        params = mapOf(
            "maintenanceReminderScene" to mutableMapOf<String, Any>().apply {
                val alert = maintenance["alert"] as? Boolean
                if (alert != null) put("maintenanceReminder", alert)
                val power = maintenance["power"] as? Number
                // Scaled by 100 and truncated like the standby threshold, so 12.5 gives 1250.
                if (power != null) put("considerPowerAbove", power.toZigbeeInt(100))
                val time = maintenance["time"] as? Number
                // Truncated to Int before multiplying by 60, so 5 gives 300 and 1.5 gives 60.
                if (time != null) put("setMaintenanceInterval", time.toInt() * 60)
            }
        )
    )
}

fun transformMaintenanceRuntimeResetWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    val getMaintenceInfo = websocketParams["getMaintenceInfo"] as? String ?: return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/update/system", params = emptyMap()
    )
    // Only the exact string "reset" sends resetData; any other string sends empty params.
    return if (getMaintenceInfo == "reset") {
        MqttControlMessage(topic = "zigbee/device/${deviceMac}/update/system", params = mapOf("resetData" to "maintenanceRuntime"))
    } else {
        MqttControlMessage(topic = "zigbee/device/${deviceMac}/update/system", params = emptyMap())
    }
}

/**
 * websocketParams is not read: every call asks for the same maintenanceReminderStatus.
 */
fun transformMaintenanceRuntimeGetWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage =
    MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/read/electric-power",
        params = mapOf("type" to "maintenanceReminderStatus")
    )
