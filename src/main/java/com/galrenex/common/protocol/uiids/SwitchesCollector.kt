/*
 * Parses each raw list into switch channels, merges them into the protocol's stored state and
 * emits the merged full list; the unchecked cast relies on list-only input.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.SwitchesChannel
import kotlinx.coroutines.flow.FlowCollector

class SwitchesCollector(private val collector: FlowCollector<List<SwitchesChannel>>, private val protocol: UIID34Protocol) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val rawSwitches = protocol.safeParseSwitches(value as List<*>)
        val updatedSwitches = protocol.updateSwitchesState(rawSwitches)
        collector.emit(updatedSwitches)
    }
}
