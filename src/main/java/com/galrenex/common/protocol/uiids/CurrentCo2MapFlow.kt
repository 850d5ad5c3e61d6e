/*
 * Collecting this flow collects the source once, routing every value through
 * CurrentCo2MapCollector to produce nullable Ints.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentCo2MapFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID266Protocol
) : Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {
        source.collect(CurrentCo2MapCollector(collector, protocol))
    }
}
