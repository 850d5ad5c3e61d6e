/*
 * Picks a comfort category from the topic and stores the numeric code of the message's mode name.
 * Temperature, humidity and barometric pressure each have their own name table, with COMFORT as 0
 * in all three.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

val tempModeMap = mapOf("COMFORT" to 0, "COLD" to 1, "HOT" to 2)

val humiModeMap = mapOf("COMFORT" to 0, "DRY" to 1, "WET" to 2)

val pressureModeMap = mapOf("COMFORT" to 0, "LOW" to 1, "HIGH" to 2)

fun transformThermostatModeDetectMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val topic = updateStatus.topic
    val message = updateStatus.message
    val mode = message["mode"]

    // Uses the text after the last "/thermostat-mode-detect/"; any other suffix writes nothing.
    when (topic.substringAfterLast("/thermostat-mode-detect/")) {
        "temperature" -> {
            // A mode missing from the table makes `!!` throw NullPointerException; for example,
            // "DRY" arriving on the temperature topic.
            webSocketParams["tempComfortStatus"] = tempModeMap[mode]!!
        }

        "humidity" -> {
            webSocketParams["humiComfortStatus"] = humiModeMap[mode]!!
        }

        "barometric-pressure" -> {
            webSocketParams["pressureComfortStatus"] = pressureModeMap[mode]!!
        }
    }
}
