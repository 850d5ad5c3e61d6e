/*
 * Maps each upstream string to the LightMode with exactly that enum name, or null when none
 * matches.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.LightMode

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentLightModeFlowMapCollector<T>(
    private val collector: FlowCollector<LightMode?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-string, non-null values throw ClassCastException.
        val mode = (value as String?)?.let { raw -> LightMode.entries.find { it.name == raw } }
        collector.emit(mode)
    }
}
