package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts raw humidity values of any type into threshold-scaled floats, one output per input.
 */
internal class HumidityRatioFlow(
    private val upstream: Flow<Any?>,
    private val protocol: BaseProtocol,
) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect(HumidityRatioCollector(collector, protocol))
    }
}
