/*
 * Narrows a stream of retry-state maps to the one entry for a single execution device, emitting
 * once for every incoming map, repeats included.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.model.ExecutionDevice
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager.RetryState

internal class RetryStateMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<RetryState?>,
    private val execDev: ExecutionDevice,
) : kotlinx.coroutines.flow.FlowCollector<Map<String, RetryState>> {
    override suspend fun emit(value: Map<String, RetryState>) {
        // Key is "deviceId:outlet" for multi-outlet devices, otherwise the device id
        val key = if (execDev.outlet != null) "${execDev.deviceId}:${execDev.outlet}" else execDev.deviceId
        // Emits null when the map has no entry under this key.
        collector.emit(value[key])
    }
}
