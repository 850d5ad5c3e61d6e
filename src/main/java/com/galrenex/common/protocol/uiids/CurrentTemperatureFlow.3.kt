package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes every upstream value through as its string form; a null value stays null rather than
 * becoming the text "null".
 */
class CurrentTemperatureFlow(
    private val source: Flow<Any?>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { value ->
            collector.emit(value?.toString())
        }
    }
}
