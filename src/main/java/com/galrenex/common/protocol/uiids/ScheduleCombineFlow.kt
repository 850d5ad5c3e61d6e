/*
 * Combines all flows in the array and emits a list of their latest values in array order, starting
 * once every flow has emitted.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * 合并日程
 */
internal class ScheduleCombineFlow(private val flowArray: Array<Flow<Any?>>) : Flow<List<Any?>> {
    override suspend fun collect(collector: FlowCollector<List<Any?>>) {
        combine(*flowArray) { it.toList() }.collect(collector)
    }
}
