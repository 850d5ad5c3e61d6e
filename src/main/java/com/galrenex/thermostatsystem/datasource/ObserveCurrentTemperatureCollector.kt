/*
 * Logs each raw reading for the room's temperature source device, turns it into a Float divided by
 * the protocol's current temperature threshold, and forwards it. Both casts require the protocol
 * to implement SensorTemperatureFunction.
 */
package com.galrenex.thermostatsystem.datasource

import android.util.Log

import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol

import kotlinx.coroutines.flow.FlowCollector

class ObserveCurrentTemperatureCollector(
    private val collector: FlowCollector<Float?>,
    private val source: NonTrvRoomDataSource,
    private val protocol: BaseProtocol,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        Log.d(source.TAG, "${source.room.temperatureSourceDeviceId} temp: $value")

        // Raw values are scaled by the protocol's threshold; anything unparsable becomes null
        val emitValue = when (value) {
            is Number -> value.toFloat() / (protocol as SensorTemperatureFunction).currentTemperatureThreshold
            is String -> {
                // Numeric strings are scaled the same way, so "215" with a threshold of 10 gives
                // 21.5, while text such as "n/a" gives null.
                val parsedValue = value.toFloatOrNull()
                if (parsedValue != null) {
                    parsedValue / (protocol as SensorTemperatureFunction).currentTemperatureThreshold
                } else {
                    null
                }
            }
            else -> null
        }

        collector.emit(emitValue)
    }
}
