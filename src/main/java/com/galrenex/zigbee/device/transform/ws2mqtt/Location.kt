package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Zigbee location transformation.
 * Handles: geo via WebSocket to MQTT
 */

/**
 * Transform geoLocation from WebSocket format to MQTT format.
 */
fun transformGeoLocationWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any?>
): MqttControlMessage? {
    // Coordinates must arrive as strings; numeric or unparsable lat or lon makes the whole message
    // null.
    val geoLocation = websocketParams["geo"] as? Map<String, Any?> ?: return null
    val latitude = (geoLocation["lat"] as? String)?.toDoubleOrNull() ?: return null
    val longitude = (geoLocation["lon"] as? String)?.toDoubleOrNull() ?: return null
    
    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/configure/location",
        params = mapOf(
            "latitude" to latitude,
            "longitude" to longitude
        )
    )
}
