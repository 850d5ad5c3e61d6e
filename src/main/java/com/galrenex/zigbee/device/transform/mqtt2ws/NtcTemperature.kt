/*
 * Reports an NTC temperature in Celsius and Fahrenheit, each multiplied by the caller's threshold,
 * only when ntc_status is "normal" and temperature is a number.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.utils.WeatherUtil
import com.galrenex.zigbee.UpdateStatus

internal fun transformNtcTemperatureMqtt2WebSocket(
        websocketParams: MutableMap<String, Any>,
        updateStatus: UpdateStatus,
        threshold: Float,
) {
    val message = updateStatus.message
    // 传感器状态不为normal 不上报温度
    if (message["ntc_status"] != "normal") return
    val temperature = message["temperature"] as? Number? ?: return
    websocketParams["ntcTemp"] = temperature.toFloat() * threshold
    // The raw Celsius value is converted first, and only the Fahrenheit result is scaled.
    websocketParams["ntcTempF"] = WeatherUtil.toFahrenheit(temperature.toFloat()) * threshold
}
