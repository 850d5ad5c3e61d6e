/*
 * Forwards each value and replaces null with the non-null default, so the downstream collector
 * never receives null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class PropertyOrDefaultCollector(
    private val collector: FlowCollector<Any?>,
    private val defaultValue: Any,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(value ?: defaultValue)
    }
}
