/*
 * Translates alarm-related websocket commands into MqttControlMessage objects whose topics embed
 * the device MAC. Each entry function reads its own key or keys from websocketParams. When the
 * expected input is absent, the trigger and setting functions return a message with an empty topic
 * and empty payload rather than null. Setting payloads copy only the keys that are present,
 * renaming voice to enable and light to enableLight. alertSound names and numeric volume go
 * through a lookup table and a level mapper, each with a fallback.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

// 生成带Action字段的消息
fun transformAlarmWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // Only a Boolean true matches. startAlarm wins when both the start and cancel flags are set.
    if (websocketParams["startAlarm"] == true) {
        return MqttControlMessage(
            "zigbee/device/$deviceMac/update/alarm",
            mapOf("action" to "alarm")
        )
    }
    // cancelAlarm and stopAlarm produce the same cancel_alarm action.
    if (websocketParams["cancelAlarm"] == true || websocketParams["stopAlarm"] == true) {
        return MqttControlMessage(
            "zigbee/device/$deviceMac/update/alarm",
            mapOf("action" to "cancel_alarm")
        )
    }
    // When neither flag is true, the result has an empty topic and an empty payload.
    return MqttControlMessage("", emptyMap())
}

fun transformAlarmSwitchWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // A missing or non-Boolean value sends enable false.
    val alarmSwitch = websocketParams["alarmSwitch"] as? Boolean ?: false
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/alarm",
        mapOf("enable" to alarmSwitch)
    )
}

fun transformAlarmSettingWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    val alarmSetting = websocketParams["alarmSetting"] as? Map<*, *>
        ?: return MqttControlMessage("", emptyMap())

    val mqttParms = mutableMapOf<String, Any>()
    alarmSetting["voice"]?.let { mqttParms["enable"] = it }
    alarmSetting["light"]?.let { mqttParms["enableLight"] = it }

    (alarmSetting["alertSound"] as? String)?.let {
        // An unknown sound name falls back to siren_classic, the same ring as alarm0.
        mqttParms["ring"] = alertSoundToRingMap[it] ?: "siren_classic"
    }
    (alarmSetting["volume"] as? Number)?.let {
        // A fractional volume is truncated first, e.g. 2.7 becomes 2 and then "high".
        mqttParms["volumeLevel"] = mapAlarmVolumeToLevel(it.toInt())
    }
    alarmSetting["duration"]?.let { mqttParms["duration"] = it }
    alarmSetting["test"]?.let { mqttParms["test"] = it }

    // Manual alarm settings go to the configure/alarm topic, whereas the automatic settings below
    // publish to update/alarm.
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/alarm",
        mqttParms
    )
}

fun transformAutoAlarmSettingWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    val autoAlarmSetting = websocketParams["autoAlarmSetting"] as? Map<*, *>
        ?: return MqttControlMessage("", emptyMap())

    val mqttParams = mutableMapOf<String, Any>()
    // trigger is copied only in this automatic variant.
    autoAlarmSetting["trigger"]?.let { mqttParams["trigger"] = it }
    autoAlarmSetting["voice"]?.let { mqttParams["enable"] = it }
    autoAlarmSetting["light"]?.let { mqttParams["enableLight"] = it }


    (autoAlarmSetting["alertSound"] as? String)?.let {
        mqttParams["ring"] = alertSoundToRingMap[it] ?: "siren_classic"
    }
    (autoAlarmSetting["volume"] as? Number)?.let {
        mqttParams["volumeLevel"] = mapAlarmVolumeToLevel(it.toInt())
    }
    autoAlarmSetting["duration"]?.let { mqttParams["duration"] = it }
    autoAlarmSetting["test"]?.let { mqttParams["test"] = it }

    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/alarm",
        mqttParams
    )
}

/**
 * Values outside 0 to 3, such as -1 or 4, fall back to medium.
 */
private fun mapAlarmVolumeToLevel(volume: Int): String = when (volume) {
    0 -> "low"
    1 -> "medium"
    2 -> "high"
    3 -> "highest"
    else -> "medium"
}

private val alertSoundToRingMap = mapOf(
    "alarm0" to "siren_classic",
    "alarm1" to "siren_steady",
    "alarm2" to "tone_chirp",
    "alarm3" to "siren_rising",
    "alarm4" to "tone_hi_lo",
    "alarm5" to "siren_warning",
    "alarm6" to "siren_rapid",
    "alarm7" to "tone_intermittent",
    "alarm8" to "siren_emergency",
    "alarm9" to "tone_pulse",
    "alarm10" to "chime_doorbell",
    "alarm11" to "chime_classic_clock",
    "alarm12" to "chime_electronic_clock",
    "alarm13" to "chime_bright",
    "alarm14" to "chime_soft"
)
