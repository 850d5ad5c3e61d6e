/*
 * Combines several untyped flows into one stream of lists, using the coroutines library's internal
 * combineInternal, which this Suppress annotation makes reachable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class ScheduleFlow(
    private val flowArray: Array<Flow<Any?>>,
) : Flow<List<Any?>> {
    override suspend fun collect(collector: FlowCollector<List<Any?>>) {
        // Once every source has emitted, each new value from any source emits the latest values of
        // all sources, in array order.
        collector.combineInternal(
            flowArray,
            ScheduleFlowArrayFactory(flowArray),
            ScheduleFlowTransform()
        )
    }
}
