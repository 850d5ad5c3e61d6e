/*
 * Converts raw humidity readings of unknown type into floats scaled by the protocol's
 * currentHumidityThreshold.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.protocol.functions.SensorHumidityFunction
import kotlinx.coroutines.flow.FlowCollector

internal class HumidityRatioCollector(
    private val collector: FlowCollector<Float?>,
    private val protocol: SensorHumidityFunction
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Numbers and numeric strings are divided by the threshold, so 550 with a threshold of 10
        // gives 55.0; unparseable strings and other types become null.
        val humidityValue = when (value) {
            is Number -> value.toFloat() / protocol.currentHumidityThreshold
            is String -> value.toFloatOrNull()?.let { it / protocol.currentHumidityThreshold }
            else -> null
        }

        collector.emit(humidityValue)
    }

}
