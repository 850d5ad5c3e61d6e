/*
 * Exposes an untyped flow as timestamps by collecting the source through a timestamp collector
 * wrapping each caller's collector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IrrigationInfoTimestampFlow(
    private val sourceFlow: Flow<Any?>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        sourceFlow.collect(collector = IrrigationInfoTimestampCollector(collector))
    }
}
