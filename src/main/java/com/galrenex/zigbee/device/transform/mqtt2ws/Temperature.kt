/*
 * Converts temperature readings from an UpdateStatus message into WebSocket parameters. A value is
 * written through the caller's converter only when the message field is a Number. Most variants
 * also add trigTime from the config sequence and ASYNC set to 2; the third-party variant leaves
 * out ASYNC, and the Gen2 variant leaves out trigTime. The Fahrenheit variant writes extra F keys
 * and then hands min, max and average to a private helper.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformTemperatureMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    temperatureKey: String,
    converter: (Float) -> Any,
) {
    val temperature = updateStatus.message["temperature"]
    // A missing or non-numeric temperature leaves the params untouched.
    if (temperature is Number) {
        webSocketParams.putAll(
            mapOf(
                temperatureKey to converter(temperature.toFloat()),
                "trigTime" to updateStatus.config.sequence,
                "ASYNC" to 2
            )
        )
    }
}

/**
 * 摄氏度与华氏度转换
 */
fun transformTemperatureHasFMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    converter: (Float) -> Any,
) {
    val temperature = updateStatus.message["temperature"]
    if (temperature is Number) {
        val number = temperature.toFloat()
        // Fahrenheit is computed from the raw float before conversion: 25 gives 25 × 1.8 + 32 =
        // 77, and each value then goes through converter.
        webSocketParams.putAll(
            mapOf(
                "temperature" to converter(number),
                "temperatureF" to converter(number * 1.8f + 32),
                "trigTime" to updateStatus.config.sequence,
                "ASYNC" to 2
            )
        )
    }
    // Sits outside the if above, so min, max and average are still written when the current
    // temperature is absent.
    transformTemperatureMinMaxAvgMqtt2WebSocket(webSocketParams, updateStatus, converter)
}

/**
 * Handles each of the three fields on its own; trigTime and ASYNC are rewritten with the same
 * values whenever any one of them is present.
 */
private fun transformTemperatureMinMaxAvgMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    converter: (Float) -> Any,
) {
    val temperatureMin = updateStatus.message["temperatureMin"]
    val temperatureMax = updateStatus.message["temperatureMax"]
    val temperatureAvg = updateStatus.message["temperatureAvg"]
    if (temperatureMin is Number) {
        val number = temperatureMin.toFloat()
        webSocketParams.putAll(
            mapOf(
                "temperatureMin" to converter(number),
                "temperatureMinF" to converter(number * 1.8f + 32),
                "trigTime" to updateStatus.config.sequence,
                "ASYNC" to 2
            )
        )
    }
    if (temperatureMax is Number) {
        val number = temperatureMax.toFloat()
        webSocketParams.putAll(
            mapOf(
                "temperatureMax" to converter(number),
                "temperatureMaxF" to converter(number * 1.8f + 32),
                "trigTime" to updateStatus.config.sequence,
                "ASYNC" to 2
            )
        )
    }
    if (temperatureAvg is Number) {
        val number = temperatureAvg.toFloat()
        webSocketParams.putAll(
            mapOf(
                "temperatureAvg" to converter(number),
                "temperatureAvgF" to converter(number * 1.8f + 32),
                "trigTime" to updateStatus.config.sequence,
                "ASYNC" to 2
            )
        )
    }
}

/**
 * Same as the keyed variant, but without ASYNC.
 */
fun transformThirdPartyTemperatureMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    temperatureKey: String,
    converter: (Float) -> Any,
) {
    val temperature = updateStatus.message["temperature"]
    if (temperature is Number) {
        webSocketParams.putAll(
            mapOf(
                temperatureKey to converter(temperature.toFloat()),
                "trigTime" to updateStatus.config.sequence,
            )
        )
    }
}

/**
 * The key is fixed to "temperature", and no trigTime is written.
 */
fun transformTemperatureGen2Mqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    converter: (Float) -> Any,
) {
    val temperature = updateStatus.message["temperature"]
    if (temperature is Number) {
        webSocketParams.putAll(
            mapOf(
                "temperature" to converter(temperature.toFloat()),
                "ASYNC" to 2
            )
        )
    }
}
