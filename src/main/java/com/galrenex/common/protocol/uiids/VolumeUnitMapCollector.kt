/*
 * Turns each upstream string into an integer code: "g" is 1, "imG" is 2, and anything else is 0.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class VolumeUnitMapCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws on null or non-string values rather than falling back to 0.
        collector.emit(
            when (value as String) {
                "g" -> 1
                "imG" -> 2
                else -> 0
            }
        )
    }
}
