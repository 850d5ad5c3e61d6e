package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatSystemEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a raw switch-state flow to execution-device status for one system; nothing runs until
 * collected, and each collection starts the upstream flow anew.
 */
internal class SystemExecStatusFlow(
    private val flow: Flow<Any?>,
    private val system: ThermostatSystemEntity
) : Flow<ThermostatSystemStatusManager.ExecDeviceStatus> {

    override suspend fun collect(collector: FlowCollector<ThermostatSystemStatusManager.ExecDeviceStatus>) {
        flow.collect(
            SystemExecStatusCollector(
                collector,
                system
            )
        )
    }
}
