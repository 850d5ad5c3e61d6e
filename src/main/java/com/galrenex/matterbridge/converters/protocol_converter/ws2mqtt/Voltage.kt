/*
 * Parses the "voltage" entry as a Float and reports it under the voltage capability after an
 * optional conversion.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

/**
 * The default converter is the identity, so without an argument the parsed value is reported as
 * is; a converter of it / 100 would turn 22050 into 220.5.
 */
fun transformVoltageWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    converter: (Float) -> Float = { it }
): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "voltage")
    val voltage =
        websocketStatus["voltage"].toFloatOrNull() ?: error("voltage ${websocketStatus["voltage"]} 转 Float 失败!")
    return MqttStatus(
        CapabilityMap.voltage.name,
        null,
        mapOf("voltage" to converter(voltage))
    )
}
