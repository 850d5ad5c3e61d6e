/*
 * Extension that converts a raw flow into AutoDelay items lazily: each collect call runs the
 * source through a new AutoDelayMapCollector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun Flow<Any?>.autoDelayMapFlow(): Flow<UIID7048Protocol.AutoDelay> {
    return object : Flow<UIID7048Protocol.AutoDelay> {
        override suspend fun collect(collector: FlowCollector<UIID7048Protocol.AutoDelay>) {
            this@autoDelayMapFlow.collect(AutoDelayMapCollector(collector))
        }
    }
}
