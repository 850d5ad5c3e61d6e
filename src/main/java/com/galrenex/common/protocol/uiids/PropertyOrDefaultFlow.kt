/*
 * Wraps an untyped flow so that each collection passes its values and the fallback defaultValue to
 * PropertyOrDefaultCollector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PropertyOrDefaultFlow(
    private val flow: Flow<Any?>,
    private val defaultValue: Any,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(PropertyOrDefaultCollector(collector, defaultValue))
    }
}
