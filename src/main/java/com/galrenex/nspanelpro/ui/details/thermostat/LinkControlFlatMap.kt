/*
 * Streams the name of the device that a binding relation targets into the given collector. It
 * emits null when there is no relation, when the device is missing, or when the repository flow
 * fails.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.repository.DeviceRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

internal suspend fun TRVFragment.emitLinkControl(
    collector: FlowCollector<String?>,
    relation: BindingRelation?
) {
    // No binding: emit a single null, otherwise follow the linked device
    val flow = relation?.let {
        // The catch covers failures from the repository flow and from the name mapping. On a
        // failure it emits one null, and then the flow completes instead of throwing.
        DeviceRepository.getInstance(this.requireContext().applicationContext)
            .getDeviceFlowById(it.target)
            .map { device -> device?.name }
            .catch { emit(null) }
    } ?: flowOf(null)

    // emitAll suspends until the chosen flow completes, so this call runs for as long as the
    // repository flow stays active.
    collector.emitAll(flow)
}
