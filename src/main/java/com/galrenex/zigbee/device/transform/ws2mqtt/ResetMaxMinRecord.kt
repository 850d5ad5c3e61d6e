/*
 * Builds a system update that sets resetTHMinMax for the given device.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.device.MqttControlMessage

fun transformResetMaxMinRecordWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {
    val resetTHMinMax = websocketParams["resetTHMinMax"] as? Boolean
    Logger.i("transformResetMaxMinRecordWebSocket2Mqtt", "转换 resetTHMinMax $resetTHMinMax")
    // The flag is sent as true whatever the request held; the parsed value only appears in the
    // log.
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/system",
        params = mapOf("resetTHMinMax" to true),
    )
}
