/*
 * Presents an untyped upstream flow as a Flow<Float?> and collects it through
 * UIID7017ProtocolManTargetTemperatureFlowMapCollector, which converts each manual-mode value.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UIID7017ProtocolManTargetTemperatureFlowMap(
    private val upstream: Flow<Any?>,
    private val protocol: UIID7017Protocol
):Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect(UIID7017ProtocolManTargetTemperatureFlowMapCollector(collector,protocol))
    }

}
