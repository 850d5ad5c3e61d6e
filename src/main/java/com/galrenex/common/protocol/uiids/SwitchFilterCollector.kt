/*
 * Forwards only values that are lists and silently drops everything else, including null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class SwitchFilterCollector(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is List<*>) {
            collector.emit(value)
        }
    }
}
