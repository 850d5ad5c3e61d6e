/*
 * Turns each raw temperature reading into a Humiture with Celsius and Fahrenheit display strings,
 * after first dividing the reading by the protocol's currentTemperatureThreshold.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.model.Humiture
import com.galrenex.common.utils.WeatherUtil
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

internal class UIID7017ProtocolHumitureFlowMapCollector<T>(
    private val collector: FlowCollector<Humiture?>,
    private val protocol: UIID7017Protocol
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        val temp = (value as Number?).also {
            Log.d("UIID1770Protocol", "设备7017温度 $it")
        }
        // With a threshold of 10, a raw 235 gives "23.5". Locale.US keeps the dot as the decimal
        // separator, and null gives "--".
        val temperature = temp?.let {
            String.format(Locale.US, "%.1f",
                it.toDouble() / protocol.currentTemperatureThreshold
            )
        } ?: "--"
        val celsius = temp?.toDouble()?.div(protocol.currentTemperatureThreshold)?.let {
            WeatherUtil.celsiusToFahrenheit(it)
        }?:"--"
        val humiture =  Humiture("\u200e${temperature}\u2103", "\u200e${celsius}\u2109", null)
        collector.emit(humiture)
    }
}
