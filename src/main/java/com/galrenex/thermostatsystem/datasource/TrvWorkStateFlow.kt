/*
 * Wraps an untyped flow so its collectors receive decoded WorkState values.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.model.WorkState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrvWorkStateFlow(
    private val upstream: Flow<Any?>,
) : Flow<WorkState?> {
    override suspend fun collect(collector: FlowCollector<WorkState?>) {
        // Each collect call runs upstream anew through a decoding collector.
        upstream.collect(TrvWorkStateCollector(collector))
    }
}
