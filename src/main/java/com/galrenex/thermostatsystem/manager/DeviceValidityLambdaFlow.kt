/*
 * Each collect re-collects its source and routes every value through
 * DeviceValidityLambdaCollector, yielding one presence Boolean per value.
 */
package com.galrenex.thermostatsystem.manager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class DeviceValidityLambdaFlow<T>(
    private val source: Flow<T>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(DeviceValidityLambdaCollector(collector))
    }
}
