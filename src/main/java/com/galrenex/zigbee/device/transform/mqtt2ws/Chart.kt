/*
 * Turns chart series in an MQTT update into WebSocket chart fields. Gson serialises the message
 * map to JSON and reads it back as ChartData. Each series that is present is then scaled and
 * written together with the time of its last point and the update sequence.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.log.Logger
import com.galrenex.common.utils.toPlainString
import com.galrenex.zigbee.UpdateStatus
import com.google.gson.Gson

fun transformChartMqtt2WebSocket(
    temperatureConvertIndex: Float,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // Any failure, such as last() on an empty series, is logged and swallowed; fields already
    // written stay in the map.
    try {
        val gson = Gson()
        val jsonStr = gson.toJson(updateStatus.message)
        val chartData = gson.fromJson(jsonStr, ChartData::class.java)

        val temperatureData = chartData.temperatureData
        val humidityData = chartData.humidityData

        Logger.i("transformChartMqtt2WebSocket", "图表数据上报 " + temperatureData + " " + humidityData)

        if (temperatureData != null) {
            val temperatureC = temperatureData.map { it.value * temperatureConvertIndex }
            // Fahrenheit is computed from the raw value before scaling, so 20 with index 10 gives
            // 200 for Celsius and (20 * 1.8 + 32) * 10 = 680 for Fahrenheit.
            val temperatureF = temperatureData.map { (it.value * 1.8f + 32) * temperatureConvertIndex }

            Logger.i("transformChartMqtt2WebSocket", "温度图表数据上报 " + temperatureC + " " + temperatureF)

            websocketParams.putAll(
             mapOf(
                 "temperatureReal" to temperatureC,
                 "temperatureRealF" to temperatureF,
                 "endTime" to toPlainString(temperatureData.last().time),
                 "trigTime" to updateStatus.config.sequence
             )
            )
        }

        if (humidityData != null) {
            // Humidity uses the same index; when both series are present, its endTime replaces the
            // temperature one.
            val h = humidityData.map { it.value * temperatureConvertIndex }

            Logger.i("transformChartMqtt2WebSocket", "湿度图表数据上报 " + h)

            websocketParams.putAll(
             mapOf(
                 "humidityReal" to h,
                 "endTime" to toPlainString(humidityData.last().time),
                 "trigTime" to updateStatus.config.sequence
             )
            )
        }
    } catch (e: Exception) {
        Logger.e("transformChartMqtt2WebSocket", "transformChartMqtt2WebSocket Fail: $e")
    }
}
