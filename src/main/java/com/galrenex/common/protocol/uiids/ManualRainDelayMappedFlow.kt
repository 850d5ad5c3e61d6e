/*
 * Wraps an untyped flow so that each collection sends its values through
 * ManualRainDelayMapCollector, producing a stream of ManualRainDelay values.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ManualRainDelayMappedFlow(
    private val flow: Flow<Any?>,
) : Flow<UIID7048Protocol.ManualRainDelay?> {
    override suspend fun collect(collector: FlowCollector<UIID7048Protocol.ManualRainDelay?>) {
        flow.collect(ManualRainDelayMapCollector(collector))
    }
}
