/*
 * Filters values instead of converting them: only null and Number instances pass through
 * unchanged, and anything else is dropped silently.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CurrentTemperatureFlowCollector<T>(
    private val collector: FlowCollector<Any?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value == null || value is Number) {
            collector.emit(value)
        }
    }
}
