/*
 * Presents an untyped flow as Flow<Int?>, and each collect call wraps the given collector in a new
 * CurrentPm10Collector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentPm10Flow(
    private val upstream: Flow<Any?>,
    private val protocol: UIID266Protocol
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(CurrentPm10Collector(collector, protocol))
    }
}
