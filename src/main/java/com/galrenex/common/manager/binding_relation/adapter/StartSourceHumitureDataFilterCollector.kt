/*
 * Passes each emitted value downstream only when its deviceId is in the source list, and drops
 * every other value.
 */
package com.galrenex.common.manager.binding_relation.adapter

import kotlinx.coroutines.flow.FlowCollector

class StartSourceHumitureDataFilterCollector<T>(
    private val thisUnsafeFlow: FlowCollector<T>,
    private val sourcesInlined: List<String>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if((value as ThermostatRemoteSourceUpdateData).deviceId in sourcesInlined)
            thisUnsafeFlow.emit(value)
    }
}
