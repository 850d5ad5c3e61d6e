/*
 * Passes on Number values of any subtype; every other value, including a numeric string, becomes
 * null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class ThresholdNumberCollector(
    private val collector: FlowCollector<Number?>
): FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(value as? Number)
    }
}
