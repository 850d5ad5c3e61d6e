/*
 * Wraps an update flow so that a collector receives only updates whose deviceId is in the given
 * source list. Collecting it collects the upstream flow through a
 * StartSourceHumitureDataFilterCollector.
 */
package com.galrenex.common.manager.binding_relation.adapter

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StartSourceHumitureDataFilter(
    private val thisUnsafeTransformInlined: Flow<ThermostatRemoteSourceUpdateData>,
    private val sourcesInlined: List<String>
) : Flow<ThermostatRemoteSourceUpdateData> {
    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<ThermostatRemoteSourceUpdateData>) = thisUnsafeTransformInlined.collect(
        collector = StartSourceHumitureDataFilterCollector(collector, sourcesInlined)
    )
}
