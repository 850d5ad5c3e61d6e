/*
 * Each collect re-collects the source and maps every value to a presence Boolean through
 * DeviceValidityCollector.
 */
package com.galrenex.thermostatsystem.manager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class DeviceValidityFlow<T>(
    private val source: Flow<T>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(DeviceValidityCollector(collector))
    }
}
