/*
 * Maps a raw flag to the Celsius or Fahrenheit sign, emitting one sign per upstream value.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CurrentTempUnitCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A non-zero number selects Fahrenheit, anything else Celsius
        val unit = if (value is Number && value.toInt() != 0) {
            "\u2109"
        } else {
            "\u2103"
        }
        downstream.emit(unit)
    }
}
