/*
 * Splits incoming params into one map per method, for frequentMode and uiActive, and turns each
 * into a realTimeMode message. frequentMode goes to the update topic as on/off, and uiActive goes
 * to the configure topic as continueTime.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

// 频繁模式: frequentMode 模块
// 注意：此模块走 zigbee/device/{mac}/.../mode/realTimeMode 话题

fun checkTransformFrequentModeWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    val frequentModes = listOf("frequentMode", "uiActive")
    for (method in frequentModes) {
        // A key matches when it is a substring of the method name, not only when it is equal to
        // it, so a key such as "Mode" would also be copied into the frequentMode map.
        val methodDetail = websocketParams.filter { (key, _) -> method.contains(key) }
        if (methodDetail.isNotEmpty()) {
            websocketParamsList.add(methodDetail)
        }
    }
}

fun transformFrequentModeWebSocket2DetectMqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // This is a hard cast, so a missing or non-Boolean value throws instead of giving a default.
    val frequentMode = websocketParams["frequentMode"] as Boolean
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/update/mode/realTimeMode",
        params = mapOf("modeValue" to if (frequentMode) "on" else "off")
    )
}

fun transformUiActiveWebSocket2DetectMqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // This is a hard cast; the number is passed through unscaled.
    val uiActive = websocketParams["uiActive"] as Number
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/configure/mode/realTimeMode",
        params = mapOf("continueTime" to uiActive)
    )
}
