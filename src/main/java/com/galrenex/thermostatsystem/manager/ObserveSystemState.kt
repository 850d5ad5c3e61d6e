/*
 * Maps each execution status emitted for one system into a connectivity and actuator state and
 * publishes it; the call suspends for as long as the status flow keeps emitting.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log
import com.galrenex.thermostatsystem.model.ActuatorState
import com.galrenex.thermostatsystem.model.Connectivity
import com.galrenex.thermostatsystem.model.ThermostatSystemState
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ThermostatSystemConfigSyncManager.observeSystemStateJob(systemId: String) {
    Log.i(
        "ThermostatSystemConfigSyncManager",
        "开始监听热源开关状态变化：systemId: $systemId",
    )

    val execStatusManager = ThermostatSystemStatusManager.getInstance(context)
    // collectLatest cancels a still-running publish when a newer status arrives.
    execStatusManager.observeSystemExecStatus(systemId)
        .collectLatest { status ->
            val connectivity = if (status.isOnline && status.validity) Connectivity.online else Connectivity.offline
            val actuatorState = if (status.isOn) ActuatorState.on else ActuatorState.off
            val state = ThermostatSystemState(
                connectivity,
                actuatorState,
            )
            publishSystemState(systemId, state)
        }
}
