/*
 * Adapts an untyped flow to a flow of unit signs by collecting upstream through a fresh
 * CurrentTempUnitCollector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentTempUnitFlow(
    private val upstream: Flow<Any?>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(CurrentTempUnitCollector(collector))
    }
}
