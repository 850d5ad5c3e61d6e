/*
 * Turns the "temperature" entry into a temperature status, either passed through a caller-supplied
 * converter or summed with an optional "small_temperature" fraction.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

fun transformTemperatureWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    converter: (Float) -> Float
): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "temperature")
    // converter receives the parsed value; a converter that divides by 10, for example, turns 235
    // into 23.5.
    val temperatureValue = websocketStatus["temperature"].toFloatOrNull()
        ?: error("temperature ${websocketStatus["temperature"]} 转 Float 失败!")
    return MqttStatus(
        CapabilityMap.temperature.name,
        null,
        mapOf("temperature" to converter(temperatureValue))
    )
}

fun transformTemperatureWithSmallWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "temperature")
        val temperature = websocketStatus["temperature"].toFloatOrNull()
            ?: error("temperature ${websocketStatus["temperature"]} 转 Float 失败!")
        // Any null from toFloatOrNull becomes 0f, so 23 plus a small_temperature of 0.5 gives
        // 23.5, and without a usable value the result stays 23.0.
        val smallTemperature = websocketStatus["small_temperature"].toFloatOrNull() ?: 0f
        return MqttStatus(
            CapabilityMap.temperature.name,
            null,
            mapOf("temperature" to (temperature + smallTemperature))
        )
    }
