/*
 * Feeds a non-null raw property flow through ManualRainDelayCollector so downstream collectors
 * receive nullable ManualRainDelay values.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ManualRainDelayFlow(
    private val source: Flow<Any>
) : Flow<UIID7047Protocol.ManualRainDelay?> {
    override suspend fun collect(collector: FlowCollector<UIID7047Protocol.ManualRainDelay?>) {
        source.collect(ManualRainDelayCollector(collector))
    }
}
