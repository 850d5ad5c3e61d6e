package com.galrenex.thermostatsystem.manager

import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.ExecDeviceStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Single-switch execution status flow builder.
 */
internal fun switchExecStatusFlow(switchFlow: Flow<Any?>): Flow<ExecDeviceStatus> =
    switchFlow.map { value -> ExecDeviceStatus.online(value == "on" || value == true) }
