/*
 * Logs each received target temperature, then forwards its toSafeFloat conversion after dividedBy
 * with targetTemperatureThreshold, or null.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger
import kotlinx.coroutines.flow.FlowCollector

class CurTargetTemperatureFlowCollector<T>(
    private val collector: FlowCollector<Float?>,
    private val protocol: UIID7017Protocol
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Logging happens before conversion, so values that later become null are still recorded.
        Logger.i("UIID1770Protocol", "获取到的目标温度为 $value")

        val floatValue = with(protocol) { (value)?.toSafeFloat() }

        collector.emit(floatValue?.let { with(protocol) { it.dividedBy(protocol.targetTemperatureThreshold) } })
    }
}
