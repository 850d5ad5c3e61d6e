/*
 * Wraps an untyped source flow so that collectors receive ComfortStatus values; each collect call
 * re-collects the source through a new ComfortStatusCollector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.ComfortStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 舒适度状态流 */
class ComfortStatusFlow(
    private val sourceFlow: Flow<Any?>
) : Flow<ComfortStatus?> {
   override suspend fun collect(collector: FlowCollector<ComfortStatus?>) {
       sourceFlow.collect(ComfortStatusCollector(collector))
   }
}
