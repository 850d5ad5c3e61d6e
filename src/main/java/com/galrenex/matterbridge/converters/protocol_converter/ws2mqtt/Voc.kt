/*
 * Parses the "voc" entry as a Float and reports it unscaled as the vocIndex of the VOCIndex
 * capability.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

fun transformVOCWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "voc")
    // A value toFloatOrNull cannot turn into a Float throws via error, naming the raw value.
    val voc = websocketStatus["voc"].toFloatOrNull() ?: error("voc ${websocketStatus["voc"]} 转 Float 失败!")

    return MqttStatus(
        CapabilityMap.VOCIndex.name,
        null,
        mapOf("vocIndex" to voc)
    )
}
