/*
 * Forwards each value as a Long using toSafeLong; a null value, or a null from toSafeLong, becomes
 * 300.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class BoostDurationFlowCollector<T>(
    private val collector: FlowCollector<Long>,
    private val protocol: UIID7017Protocol
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(value = with(protocol) { (value)?.toSafeLong() } ?: 300)
    }
}
