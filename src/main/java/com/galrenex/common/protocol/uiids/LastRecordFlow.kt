/*
 * Exposes a raw property flow as LastRecord values, creating a new LastRecordCollector on each
 * collect so every collection gets its own conversion.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.LastRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastRecordFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID7047Protocol
) : Flow<LastRecord?> {
    override suspend fun collect(collector: FlowCollector<LastRecord?>) {
        source.collect(LastRecordCollector(collector, protocol))
    }
}
