/*
 * Maps a websocket status containing a wind_swing_ud entry to an MQTT status for the vertical
 * swing capability, passing that value through unchanged as powerState.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformWindSwingUdWebSocket2Mqtt(websocketStatus: Map<String, Any>): MqttStatus {
    return try {
        MapUtils.checkKeyExists(websocketStatus, "wind_swing_ud")
        // get mqtt status
        val mqttStatus = MqttStatus(
            capability = CapabilityMap.verticalSwing.name,
            name = null,
            state = mapOf("powerState" to websocketStatus["wind_swing_ud"])
        )
        mqttStatus
    } catch (e: Exception) {
        val functionName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$functionName Fail: ", e)
        // Every caught exception is rethrown as IllegalStateException carrying only its message,
        // so the original cause is kept only in the log.
        throw IllegalStateException("$functionName Fail: ${e.message}")
    }
}
