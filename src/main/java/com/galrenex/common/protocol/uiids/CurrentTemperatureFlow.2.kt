package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取设备当前温度
 */
class CurrentTemperatureFlow(
    private val source: Flow<Any?>
) : Flow<Any?> {
    /**
     * Emits raw numbers unscaled, unlike the target temperature flows.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(CurrentTemperatureFlowCollector(collector))
    }
}
