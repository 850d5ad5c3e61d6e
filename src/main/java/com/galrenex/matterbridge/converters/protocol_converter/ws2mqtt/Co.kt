/*
 * Translates a WebSocket "co" reading into a co MqttStatus by converting it to an Int and then
 * mapping that Int through CoMqttWSProtocolMap.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.CoMqttWSProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformCoWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "co")

        val co = newStatus["co"].toIntOrNull() ?: throw IllegalStateException("co ${newStatus["co"]} 转 Int 失败!")
        // The stored value is the mapped MQTT form, not the raw number. An Int with no entry in
        // the map throws instead.
        val converted = CoMqttWSProtocolMap.ws2Mqtt(co) ?: throw IllegalStateException("co $co 转 Mqtt 协议失败!")
        return MqttStatus(
            capability = CapabilityMap.co.name,
            state = mapOf("co" to converted)
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
