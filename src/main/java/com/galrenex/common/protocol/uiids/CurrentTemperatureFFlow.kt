/*
 * Presents an untyped flow as Flow<String?> by routing each collection through a new
 * CurrentTemperatureFCollector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentTemperatureFFlow(
    private val upstream: Flow<Any?>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(CurrentTemperatureFCollector(collector))
    }
}
