/*
 * Reads one numbered switch key and reports it as the toggle state of that outlet's component.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformSerialNumberSwitchWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    outlet: Int
): MqttStatus {
    // The key is "switch_0" plus the outlet, so 3 reads "switch_03" and 12 reads "switch_012",
    // while getToggleComponentName(3) picks property outlet4.
    val key = "switch_0$outlet"
    MapUtils.checkKeyExists(websocketStatus, key)
    val component = getToggleComponentName(outlet)
    return MqttStatus(
        CapabilityMap.toggle.name,
        component,
        mapOf("toggleState" to if (websocketStatus[key] == true) "on" else "off")
    )
}
