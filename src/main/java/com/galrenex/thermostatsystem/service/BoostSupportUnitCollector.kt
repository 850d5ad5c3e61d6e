/*
 * Checks that each value is a Boolean, then emits only Unit downstream; a value that fails the
 * cast throws before anything is emitted.
 */
package com.galrenex.thermostatsystem.service

import kotlinx.coroutines.flow.FlowCollector

internal class BoostSupportUnitCollector<T>(
    private val unsafeFlow: FlowCollector<Unit>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        value as Boolean
        unsafeFlow.emit(Unit)
    }
}
