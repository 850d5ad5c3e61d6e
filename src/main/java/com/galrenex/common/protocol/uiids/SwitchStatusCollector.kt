/*
 * Wraps a downstream string collector and forwards "on" for each upstream value that is exactly
 * true, "off" for anything else.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class SwitchStatusCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val switchValue = when (value) {
            true -> "on"
            else -> "off"
        }
        collector.emit(switchValue)
    }
}
