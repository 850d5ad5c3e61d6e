/*
 * Maps the numeric comfortIndex to a preset name and publishes it as activePreset on the
 * thermostat-comfort-preset topic. Any value the lookup does not recognise becomes "default".
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * ComfortIndex 转换
 *
 * comfortIndex: 0-5
 * 0: default, 1: nursery, 2: wardrobe, 3: study, 4: wine_cellar, 5: cigar_cellar
 *
 * MQTT Topic: zigbee/device/{deviceMac}/update/thermostat-comfort-preset
 * MQTT Message: { "activePreset": "nursery" }
 */
fun transformComfortIndexWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // A missing or non-numeric comfortIndex becomes null here, and that null resolves to
    // "default".
    val comfortIndex = websocketParams["comfortIndex"] as? Number

    // toInt truncates, so 2.9 selects "wardrobe".
    val activePreset = getActivePreset(comfortIndex?.toInt())

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/thermostat-comfort-preset",
        params = mapOf("activePreset" to activePreset)
    )
}

/**
 * Values outside 0..5, such as 7 or -1, fall to "default", as does null.
 */
private fun getActivePreset(comfortIndex: Int?): String {
    return when (comfortIndex) {
        0 -> "default"
        1 -> "nursery"
        2 -> "wardrobe"
        3 -> "study"
        4 -> "wine_cellar"
        5 -> "cigar_cellar"
        else -> "default"
    }
}
