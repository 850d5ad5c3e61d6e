/*
 * Exposes a raw flow as a Flow of LastRecord: each collect call collects the source once and
 * routes every value through a new LastRecordFlowCollector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.LastRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastRecordMappedFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID7048Protocol
) : Flow<LastRecord?> {
    override suspend fun collect(collector: FlowCollector<LastRecord?>) {
        source.collect(LastRecordFlowCollector(collector, protocol))
    }
}
