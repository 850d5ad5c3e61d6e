/*
 * Adapts an untyped source flow into a flow of nullable CurrentRecord values, mapping each item
 * through CurrentRecordMappingCollector every time the flow is collected.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.CurrentRecord

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentRecordMappingFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID7047Protocol
) : Flow<CurrentRecord?> {
    override suspend fun collect(
        collector: FlowCollector<CurrentRecord?>
    ) {
        source.collect(CurrentRecordMappingCollector(collector, protocol))
    }
}
