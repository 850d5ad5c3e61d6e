/*
 * Turns each emitted set into one bare Unit signal for the wrapped collector, dropping the set's
 * contents.
 */
package com.galrenex.thermostatsystem.service

import kotlinx.coroutines.flow.FlowCollector

class ThermostatSystemLocalServiceConfigChangesCollector<T>(
    private val collector: FlowCollector<Unit>,
) : FlowCollector<Set<T>> {
    override suspend fun emit(value: Set<T>) {
        // The value is ignored, so an empty set still produces a signal.
        collector.emit(Unit)
    }
}
