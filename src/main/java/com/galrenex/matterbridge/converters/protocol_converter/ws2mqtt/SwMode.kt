/*
 * Builds the MQTT switchMode status from the WebSocket swMode code and, optionally, the
 * swCtrlReverse flag.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.SwMode2SwitchModeProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformSwModeWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    supportSwitchReverse: Boolean = false,
    defaultSwitchMode: SwMode2SwitchModeProtocolMap = SwMode2SwitchModeProtocolMap.Edge
): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "swMode")
    val swModeValue =
        websocketStatus["swMode"].toIntOrNull() ?: throw IllegalStateException("swMode ${websocketStatus["swMode"]} 转 int 失败!")
    // Only the exact string "on" gives true; a missing key, "off" or a non-string value all give
    // false.
    val switchReverse = websocketStatus["swCtrlReverse"] == "on"

    MqttStatus(CapabilityMap.switchMode.name, state = buildMap<String, Any> {
        // An swMode integer the map does not cover falls back to defaultSwitchMode, which is Edge
        // unless the caller passes another, while a non-integer swMode has already thrown above.
        put(
            "switchMode",
            SwMode2SwitchModeProtocolMap.ws2Mqtt(swModeValue) ?: defaultSwitchMode.mqtt
        )
        // switchReverse is added only when supportSwitchReverse is set, so devices without it
        // publish switchMode alone.
        if (supportSwitchReverse) put("switchReverse", switchReverse)
    })
}
