/*
 * Reads the integer "human" field of a WebSocket status map and turns it into either a motion or
 * an occupancy MqttStatus. Both functions parse the same field in the same way and differ only in
 * the lookup table, the capability and the state key, so one reading can feed both capabilities.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.Human2MotionProtocolMap
import com.galrenex.matterbridge.constants.Human2OccupancyProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformHumanToMotionWebSocket2Mqtt(
    newStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "human")
        val value = newStatus["human"]
        // The shared toIntOrNull helper takes the raw Any? value; anything it cannot read as an
        // Int ends in error().
        val intValue = value.toIntOrNull() ?: error("human $value 转 Int 失败!")
        val protocol = Human2MotionProtocolMap.ws2Mqtt(intValue) ?: error("human $value 转 Mqtt 协议失败!")
        return MqttStatus(
            capability = CapabilityMap.motion.name,
            state = mapOf("motion" to protocol)
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}

fun transformHumanToOccupancyWebSocket2Mqtt(
    newStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "human")
        val value = newStatus["human"]
        val intValue = value.toIntOrNull() ?: error("human $value 转 Int 失败!")
        // A number with no entry in the occupancy table yields null and fails here, independently
        // of the motion table.
        val protocol = Human2OccupancyProtocolMap.ws2Mqtt(intValue) ?: error("human $value 转 Mqtt 协议失败!")
        return MqttStatus(
            capability = CapabilityMap.occupancy.name,
            state = mapOf("occupancy" to protocol)
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
