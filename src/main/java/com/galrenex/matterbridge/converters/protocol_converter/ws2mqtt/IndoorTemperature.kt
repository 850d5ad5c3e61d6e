/*
 * Copies the "indoor_temperature" entry of a WebSocket status map, as it is, into the temperature
 * capability under "temperature".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformIndoorTemperatureWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "indoor_temperature")
        // No parsing or type check happens here, so the MQTT side receives whatever type arrived,
        // unlike the Float produced for currentTemperature.
        return MqttStatus(
            capability = CapabilityMap.temperature.name,
            state = mapOf("temperature" to websocketStatus["indoor_temperature"])
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
