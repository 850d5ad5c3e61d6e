/*
 * Translates the websocket motion integer into an MQTT motion value through
 * MotionMqttWSProtocolMap and reports it under the motion capability.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.MotionMqttWSProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformMotionWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(newStatus, "motion")


        val motionStatus = newStatus["motion"].toIntOrNull()
            ?: throw IllegalStateException("motion ${newStatus["motion"]} 转 Int 失败!")
        // An unmapped code yields null and throws here. A value that cannot be read as an Int, or
        // a key that MapUtils.checkKeyExists rejects, also fails inside tryOrError.
        val motion = MotionMqttWSProtocolMap.ws2Mqtt(motionStatus)
            ?: throw IllegalStateException("motion $motionStatus 转 Mqtt 协议失败!")
        return@tryOrError MqttStatus(
            capability = CapabilityMap.motion.name,
            state = mapOf(
                "motion" to motion,
            )
        )
    }
}
