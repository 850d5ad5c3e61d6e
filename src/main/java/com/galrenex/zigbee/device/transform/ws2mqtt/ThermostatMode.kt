/*
 * Turns WebSocket thermostat work-mode parameters into MQTT control messages on the device's
 * thermostat-mode update topic. The first converter always returns that topic, with an empty
 * payload when the mode is missing or unknown. The third-party converter instead returns an empty
 * topic and empty params in those cases. checkWorkModeWebSocket2Mqtt splits one parameter map into
 * single-key maps and appends them, in a fixed order, to a list the caller supplies.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Converts WorkMode to ThermostatMode JSON value
 * workMode: 0->MANUAL, 1->ECO, 2->AUTO, 3->BOOST, 4->TIMER, 5->AUTO
 */

fun transformThermostatModeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val workMode = websocketParams["workMode"]
    val payload = mutableMapOf<String, Any>()
    // Only String values match, so a numeric 0 falls to else; "2" and "5" both give AUTO.
    val thermostatMode = when (workMode) {
        "0" -> "MANUAL"
        "1" -> "ECO"
        "2" -> "AUTO"
        "3" -> "BOOST"
        "4" -> "TIMER"
        "5" -> "AUTO"
        else -> null
    }

    // With no recognised mode the message still goes to the device topic, carrying an empty
    // payload.
    thermostatMode?.let {
        payload["thermostatMode"] = it
    }

    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/thermostat/thermostat-mode",
        payload
    )
}


fun checkWorkModeWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    // Keys are checked in this order, so a workMode map is appended after any setpoint or timing
    // maps; a key whose value is null is still kept by filterKeys.
    val keyChecks = listOf(
        setOf("targetTemp"),
        setOf("manTargetTemp"),
        setOf("workModeTime"),
        setOf("boostDuration"),
        setOf("timerTargetTemp"),
        setOf("workMode"),
    )

    for (keys in keyChecks) {
        val filtered = websocketParams.filterKeys { it in keys }
        if (filtered.isNotEmpty()) {
            websocketParamsList.add(filtered)
        }
    }
}

/**
 * Converts WorkMode to ThermostatMode JSON value
 * workMode: 0->OFF, 1->MANUAL, 2->HEAT, 3->COOL, 4->FAN_ONLY, 5->HEAT
 */

fun transformThirdPartyThermostatModeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // A missing key or null value yields an empty topic, which the caller has to recognise as
    // nothing to send.
    val workMode = websocketParams["workMode"] ?: return MqttControlMessage("", emptyMap())

    val thermostatMode = when (workMode) {
        "0" -> "OFF"
        "1" -> "MANUAL"
        "2" -> "HEAT"
        "3" -> "COOL"
        "4" -> "FAN_ONLY"
        "5" -> "HEAT"
        else -> return MqttControlMessage("", emptyMap())
    }

    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/thermostat/thermostat-mode",
        params = mapOf(
            "thermostatMode" to thermostatMode
        )
    )
}
