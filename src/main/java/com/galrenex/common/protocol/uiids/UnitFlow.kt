/*
 * Maps each value from a source flow to a temperature unit sign, emitting the Fahrenheit sign only
 * when the value converts to 1 and the Celsius sign otherwise.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnitFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID7057Protocol
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect { value ->
            val temperatureUnit = (value as? Number)?.let {
                with(protocol) { it.toIntOrNull() }
            } ?: 0
            val unit = if (temperatureUnit == 1) {
                "\u2109"
            } else {
                "\u2103"
            }
            collector.emit(unit)
        }
    }
}
