/*
 * Copies humidity readings from an MQTT status message into a WebSocket parameter map, passing
 * each value through a converter supplied by the caller. The current reading goes under a key the
 * caller chooses, while min, max and average go under fixed keys. Each value that is present also
 * sets trigTime from the report's config sequence and sets ASYNC to 2.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformHumidityMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    humidityKey: String,
    converter: (Float) -> Any
) {
    val humidity = updateStatus.message["humidity"]
    // Non-numeric or absent humidity is skipped, but the min/max/avg pass below still runs.
    if (humidity is Number) {
        webSocketParams.putAll(mapOf(
            humidityKey to converter(humidity.toFloat()),
            "trigTime" to updateStatus.config.sequence,
            "ASYNC" to 2
        ))
    }
    transformHumidityMinMaxAvgMqtt2WebSocket(webSocketParams, updateStatus, converter)
}

private fun transformHumidityMinMaxAvgMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    converter: (Float) -> Any
) {
    val humidityMin = updateStatus.message["humidityMin"]
    val humidityMax = updateStatus.message["humidityMax"]
    val humidityAvg = updateStatus.message["humidityAvg"]
    val async = 2

    // Each present value rewrites trigTime and ASYNC with the same values, so the order of these
    // three blocks does not change the result.
    if (humidityMin is Number) {
        webSocketParams.putAll(mapOf(
            "humidityMin" to converter(humidityMin.toFloat()),
            "trigTime" to updateStatus.config.sequence,
            "ASYNC" to async
        ))
    }
    if (humidityMax is Number) {
        webSocketParams.putAll(mapOf(
            "humidityMax" to converter(humidityMax.toFloat()),
            "trigTime" to updateStatus.config.sequence,
            "ASYNC" to async
        ))
    }
    if (humidityAvg is Number) {
        webSocketParams.putAll(mapOf(
            "humidityAvg" to converter(humidityAvg.toFloat()),
            "trigTime" to updateStatus.config.sequence,
            "ASYNC" to async
        ))
    }
}
