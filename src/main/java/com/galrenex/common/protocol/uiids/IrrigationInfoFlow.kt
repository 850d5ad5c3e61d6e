/*
 * Wraps a raw property flow so each value passes through IrrigationInfoMapCollector and comes out
 * as a nullable Long.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IrrigationInfoFlow(
    private val source: Flow<Any?>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(IrrigationInfoMapCollector(collector))
    }
}
