/*
 * Combines the current Celsius, Fahrenheit and humidity flows of one thing from UIID7057Protocol
 * into Humiture values and emits every combined result to the collector passed in.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class HumitureLatestTransform(
    private val protocol: UIID7057Protocol,
    private val thingID: String
) {
    suspend fun invoke(collector: FlowCollector<Humiture>, onlineStatus: DeviceStatusManager.OnlineStatus) {
        // A missing flow becomes a single null, so combine still gets a value from each source and
        // can emit.
        val temperatureFlow = protocol.getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null)
        val temperatureFFlow = protocol.getCurrentTemperatureF(onlineStatus, thingID) ?: flowOf(null)
        val humidityFlow = protocol.getCurrentHumidity(onlineStatus, thingID) ?: flowOf(null)

        combine(temperatureFlow, temperatureFFlow, humidityFlow) { temperature, temperatureF, humidity ->
            Log.d("UIID7057Protocol", "温湿度 $temperature $temperatureF $humidity")
            val c = protocol.formatTemperature(temperature)
            val f = protocol.formatTemperature(temperatureF)
            val h = protocol.formatHumidity(humidity)

            // The leading U+200E left-to-right mark keeps each number ahead of its unit in
            // right-to-left layouts.
            Humiture(
                "\u200E$c\u2103",
                "\u200E$f\u2109",
                "\u200E$h%RH"
            )
        }.let {
            collector.emitAll(it)
        }
    }
}
