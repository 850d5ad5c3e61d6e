/*
 * Wraps an upstream flow of nullable floats so that, on collection, every value passes through an
 * EcoTargetTemperatureFlowCollector built with the given protocol.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 统一转换目标温度
 */
internal class UIID7017ProtocolEcoTargetTemperatureFlowMap(
    private val upstream: Flow<Float?>,
    private val protocol: UIID7017Protocol,
):Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect(EcoTargetTemperatureFlowCollector(collector,protocol))
    }
}
