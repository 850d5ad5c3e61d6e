/*
 * Converts an overheat threshold from a WebSocket request into a Celsius value on the
 * overheat-protection configure topic, dividing the reported number by the given scale and
 * converting Fahrenheit input to Celsius.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.WeatherUtil
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * overheat-temp (过热保护温度) 的 WebSocket 到 MQTT 消息转换
 * 将摄氏度或华氏度转换为摄氏度
 */
fun transformOverheatTempWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
    threshold: Float
): MqttControlMessage? {
    val overheatTemp = websocketParams["overheatTemp"] as? Number
    val overheatTempF = websocketParams["overheatTempF"] as? Number

    val temperature = when {
        // Celsius wins when both keys are present; with threshold 10, an overheatTemp of 450 sends
        // 45.0.
        overheatTemp != null -> overheatTemp.toFloat() / threshold       // 本地上报摄氏度
        // The scale is divided out before the conversion, so the Fahrenheit value is converted
        // only after scaling.
        overheatTempF != null -> WeatherUtil.toCelsius(overheatTempF.toFloat() / threshold) // 本地上报华氏度，转摄氏度
        else -> return null
    }

    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/configure/thermostat/overheat-protection",
        params = mapOf("overheat_temperature_threshold" to temperature)
    )
}
