/*
 * Exposes an untyped flow as Flow<Int?> by collecting upstream through a fresh
 * CurrentPm25Collector on every collect call.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentPm25Flow(
    private val upstream: Flow<Any?>,
    private val protocol: UIID266Protocol
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(CurrentPm25Collector(collector, protocol))
    }
}
