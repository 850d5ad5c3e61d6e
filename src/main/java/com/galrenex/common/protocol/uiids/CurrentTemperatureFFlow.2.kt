package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Same pass-through as the Celsius flow: each value is emitted via toString, and null stays null.
 */
class CurrentTemperatureFFlow(
    private val source: Flow<Any?>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { value ->
            collector.emit(value?.toString())
        }
    }
}
