/*
 * Builds a summarize read of power consumption over the last 100 days, ending now, when
 * hundredDaysKwh is "get". Any other value, including none, yields an empty message with a blank
 * topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.device.MqttControlMessage

// Transform wsParams to mqtt topic ->
// zigbee/device/<mac>/read/power-consumption
// ```json
// {
//   "type": "summarize",
//   "timeRange": {
//     "start": "2025-01-01T00:00:00Z",
//     "end": "2025-01-01T00:00:00Z"
//   }
// }
// ```
internal fun transformHundredDaysKwhWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
): MqttControlMessage {
    val hundredDaysKwh = websocketParams["hundredDaysKwh"]
    // This is an equality check against the string "get", so a missing key or a value of another
    // type takes the else branch.
    if (hundredDaysKwh == "get") {
        val topic = "zigbee/device/$deviceMac/read/power-consumption"
        return MqttControlMessage(
            topic = topic, params = mapOf(
                "type" to "summarize",
                "timeRange" to mapOf(
                    "start" to DateTimeUtil.getDaysAgoUTC(100),
                    "end" to DateTimeUtil.getDaysAgoUTC(0)
                )
            )
        )
    } else {
        return MqttControlMessage("", mapOf())
    }
}
