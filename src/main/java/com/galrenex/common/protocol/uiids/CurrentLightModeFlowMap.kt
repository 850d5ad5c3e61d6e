/*
 * Exposes an untyped upstream flow as LightMode values; each collect routes through a new
 * CurrentLightModeFlowMapCollector for conversion.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.LightMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentLightModeFlowMap(private val flow: Flow<Any?>) : Flow<LightMode?> {
    override suspend fun collect(collector: FlowCollector<LightMode?>) {
        flow.collect(CurrentLightModeFlowMapCollector(collector))
    }
}
