/*
 * Turns the array of latest combined values into a list and emits it downstream.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class ScheduleFlowTransform : suspend (FlowCollector<List<Any?>>, Array<Any?>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<Any?>>,
        os: Array<Any?>,
    ) {
        // toList copies the array, so later slot updates do not change a list that was already
        // emitted.
        collector.emit(os.toList())
    }
}
