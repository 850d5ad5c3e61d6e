package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.model.ExecutionDevice
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager.RetryState

/**
 * Maps the retry state map to the entry of the given execution device.
 */
internal class RetryStateMapFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Map<String, RetryState>>,
    private val execDev: ExecutionDevice,
) : kotlinx.coroutines.flow.Flow<RetryState?> {
    /**
     * Each collection starts a fresh upstream collection; every map emitted upstream yields one
     * lookup, including repeats of the same entry.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<RetryState?>) {
        upstream.collect(RetryStateMapCollector(collector, execDev))
    }
}
