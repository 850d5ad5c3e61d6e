/*
 * Maps each system runtime status to a payload and reports it under the collector's lease. An
 * update is reported only while that lease is still current and the system cache accepts it.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import kotlinx.coroutines.flow.FlowCollector

internal class ThermostatAppProtocolManagerSystemCollector(
    private val manager: ThermostatAppProtocolManager,
    private val current: ThermostatAppProtocolManager.ListenLease,
) : FlowCollector<ThermostatSystemRuntimeStatus> {
    override suspend fun emit(value: ThermostatSystemRuntimeStatus) {
        val payload = manager.dataMapper.systemStatus(value)
        // Skip updates that belong to an outdated lease generation
        if (!manager.isCurrent(current.generation)) return
        // When updateSystemCache returns false, the update is dropped and no report is sent.
        if (!manager.updateSystemCache(current, payload)) return
        manager.reportForLease(current.generation, mapOf("thermostatSystemStatus" to payload))
    }
}
