/*
 * Starts the status chain from a thermostat system. A null system yields invalid once; otherwise
 * the execution device is looked up by id as a flow, and each emitted device restarts the
 * device-level status flow. SystemExecStatusFlow adapts a raw switch stream by feeding it into a
 * SystemExecStatusCollector bound to the system.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.ExecDeviceStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * System execution status flow builder.
 */
internal fun ThermostatSystemStatusManager.systemExecStatusFlow(
    systemEntity: ThermostatSystemEntity?
): Flow<ExecDeviceStatus> {
    return if (systemEntity == null) {
        flowOf(ExecDeviceStatus.invalid())
    } else {
        DeviceRepository.getInstance(context)
            .getInScreenListDeviceFlowById(systemEntity.executionDevice.deviceId)
            .flatMapLatest { device -> deviceExecStatusFlow(device, systemEntity) }
    }
}

internal class SystemExecStatusFlow(
    private val flow: Flow<Any?>,
    private val system: ThermostatSystemEntity
) : Flow<ThermostatSystemStatusManager.ExecDeviceStatus> {

    /**
     * Cold: each collection subscribes to the upstream again with a fresh collector.
     */
    override suspend fun collect(collector: FlowCollector<ThermostatSystemStatusManager.ExecDeviceStatus>) {
        flow.collect(
            SystemExecStatusCollector(
                collector,
                system
            )
        )
    }
}
