/*
 * Converts the WebSocket pm2 reading to Float and publishes it under the PM25 capability with the
 * state key pm25.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

fun transformPM2WebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "pm2")
    val pm2 = websocketStatus["pm2"]
    // Unlike the pass-through converters, an unconvertible reading throws here rather than being
    // forwarded raw.
    val pm2Value = pm2.toFloatOrNull() ?: throw IllegalStateException("pm2 $pm2 转 Float 失败!")
    MqttStatus(
        CapabilityMap.PM25.name,
        state = mapOf("pm25" to pm2Value)
    )
}
