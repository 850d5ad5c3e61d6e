/*
 * Maps the integer "water" reading to a waterLeak value through Water2WaterLeakProtocolMap.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.Water2WaterLeakProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformWaterWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        MapUtils.checkKeyExists(newStatus, "water")
        val water =
            newStatus["water"].toIntOrNull()
                ?: error("water ${newStatus["water"]} 转 Int 失败!")
        // The two failures are separate: a non-integer reading fails at parsing above, while an
        // integer for which ws2Mqtt returns null fails on the next line.
        val result = Water2WaterLeakProtocolMap.ws2Mqtt(water)
        result ?: error("water $water 转 Mqtt 协议失败!")

        return MqttStatus(
            CapabilityMap.waterLeak.name,
            null,
            mapOf("waterLeak" to result)
        )
    }
