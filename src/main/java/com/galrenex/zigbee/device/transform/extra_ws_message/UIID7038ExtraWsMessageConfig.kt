/*
 * Builds extra WebSocket messages by checking the MQTT topic for a temperature or humidity segment
 * and passing the update to the matching converter.
 */
package com.galrenex.zigbee.device.transform.extra_ws_message

import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.transform.extra_ws_message.mqtt_2_extra_ws.transformRealTimeHumidityMqtt2ExtraWebSocket
import com.galrenex.zigbee.device.transform.extra_ws_message.mqtt_2_extra_ws.transformRealTimeTemperatureMqtt2ExtraWebSocket

class UIID7038ExtraWsMessageConfig: IExtraWsMessageConfig {
    override suspend fun getExtraMessage(
        topic: String,
        updateStatus: UpdateStatus
    ): List<Map<String, Any>> {
        // Nullable because both converters return null when nothing applies; filterNotNull drops
        // those, so the result may be empty.
        val result = mutableListOf<Map<String, Any>?>()

        // Substring match with temperature tested first, so a topic containing both segments
        // yields just the temperature message.
        if (topic.contains("/updated/temperature")) {
            result.add(transformRealTimeTemperatureMqtt2ExtraWebSocket(updateStatus))
        } else if(topic.contains("/updated/humidity")) {
            result.add(transformRealTimeHumidityMqtt2ExtraWebSocket(updateStatus))
        }

        return result.filterNotNull()
    }
}
