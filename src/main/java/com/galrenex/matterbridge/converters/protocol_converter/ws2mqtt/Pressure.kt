/*
 * Converts the WebSocket pressure field to Float, applies the caller's converter and publishes the
 * result as barometricPressure.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

/**
 * The converter has no default, so each caller must state the scaling; for example, { it * 100f }
 * turns 1013 into 101300.0.
 */
fun transformPressureWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    converter: (Float) -> Float
): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "pressure")
    val pressure = websocketStatus["pressure"]
    val pressureValue = pressure.toFloatOrNull()
        ?: throw IllegalStateException("pressure $pressure 转 Float 失败!")
    MqttStatus(
        CapabilityMap.barometricPressure.name,
        state = mapOf("barometricPressure" to converter(pressureValue))
    )
}
