/*
 * Adapts a flow of raw temperature numbers into a flow of Humiture by collecting the upstream
 * through UIID7017ProtocolHumitureFlowMapCollector, which formats every reading.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.Humiture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UIID7017ProtocolHumitureFlowMap(private val upstream: Flow<Number?>, private val protocol: UIID7017Protocol):Flow<Humiture?> {
    override suspend fun collect(collector: FlowCollector<Humiture?>) {
        upstream.collect(UIID7017ProtocolHumitureFlowMapCollector(collector,protocol))
    }
}
