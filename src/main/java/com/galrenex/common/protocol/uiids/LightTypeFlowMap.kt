/*
 * Exposes an untyped upstream flow as LightType values; each collect uses a
 * LightTypeFlowMapCollector, which also updates the protocol's isColoredFlow.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.LightType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LightTypeFlowMap(private val flow: Flow<Any?>, private val protocol: UIID7009Protocol) :
    Flow<LightType?> {
    override suspend fun collect(collector: FlowCollector<LightType?>) {
        flow.collect(LightTypeFlowMapCollector(collector, protocol))
    }
}
