/*
 * Turns each upstream value into a WorkState and forwards it downstream.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.model.WorkState

import kotlinx.coroutines.flow.FlowCollector

class TrvWorkStateCollector<T>(
    private val downstream: FlowCollector<WorkState?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-String values reach fromCode as null.
        downstream.emit(WorkState.fromCode(value as? String))
    }
}
