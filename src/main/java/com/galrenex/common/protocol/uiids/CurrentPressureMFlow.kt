/*
 * Adapts an untyped source flow to nullable strings by routing each collection through a new
 * CurrentPressureMCollector wrapped around the caller's collector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 当前压力M流 */
class CurrentPressureMFlow(
    private val sourceFlow: Flow<Any?>
) : Flow<String?> {
   override suspend fun collect(collector: FlowCollector<String?>) {
       sourceFlow.collect(CurrentPressureMCollector(collector))
   }
}
