/*
 * Emits true only when the value equals Boolean true; null, the string "true" or 1 all give false.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class BoostSupportFlowCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(value = value == true)
    }
}
