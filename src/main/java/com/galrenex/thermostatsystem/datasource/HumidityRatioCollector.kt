package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.FlowCollector

internal class HumidityRatioCollector(
    private val collector: FlowCollector<Float?>,
    private val protocol: BaseProtocol,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Divides the raw reading by the protocol threshold, e.g. 550 with threshold 10 gives
        // 55.0; unparsable strings and other types give null.
        val ratio = when (value) {
            is Number -> value.toFloat() / (protocol as SensorHumidityFunction).currentHumidityThreshold
            is String -> value.toFloatOrNull()?.let {
                it / (protocol as SensorHumidityFunction).currentHumidityThreshold
            }
            else -> null
        }
        // Null ratios are still forwarded rather than dropped.
        collector.emit(ratio)
    }
}
