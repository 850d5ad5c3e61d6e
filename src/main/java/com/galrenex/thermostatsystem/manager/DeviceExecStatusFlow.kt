/*
 * Maps a thermostat system's execution device to a stream of ExecDeviceStatus, emitting invalid
 * once when the device is null.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.ExecDeviceStatus
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * Device execution status flow builder.
 */
internal fun ThermostatSystemStatusManager.deviceExecStatusFlow(
    device: DeviceEntity?,
    systemEntity: ThermostatSystemEntity
) = if (device == null) {
    flowOf(ExecDeviceStatus.invalid())
} else {
    // Each new validity value for the device's configured outlet restarts the relay-level flow and
    // cancels the previous one.
    observeRelaySeparationValidity(
        device.uiId,
        device.deviceId,
        systemEntity.executionDevice.outlet
    )
        .flatMapLatest { relayValid ->
            relayExecStatusFlow(relayValid, device, systemEntity)
        }
}
