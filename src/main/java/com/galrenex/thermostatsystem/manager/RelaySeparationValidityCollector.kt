/*
 * Emits true unless the relay-state map marks this outlet as on.
 */
package com.galrenex.thermostatsystem.manager

import kotlinx.coroutines.flow.FlowCollector

internal class RelaySeparationValidityCollector<T>(
    private val downstream: FlowCollector<Boolean>,
    private val outlet: Int?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // An absent or null entry counts as off, so {2=true} with outlet 1 emits true.
        val anyRelayOn = (value as Map<*, *>)[outlet] as Boolean? ?: false
        downstream.emit(!anyRelayOn)
    }
}
