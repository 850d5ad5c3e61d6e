/*
 * Gates the status stream on relay separation validity. An invalid relay yields unavailable once,
 * while a valid one follows the device's online status and rebuilds the online-level flow on every
 * change.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.ExecDeviceStatus
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * Relay execution status flow builder.
 */
internal fun relayExecStatusFlow(
    relayValid: Boolean,
    device: DeviceEntity,
    systemEntity: ThermostatSystemEntity
) = if (!relayValid) {
    flowOf(ExecDeviceStatus.unavailable())
} else {
    // Built once per valid relay value and reused for every later online status emission.
    val protocol = UIIDCommonConfig.createProtocol(device.uiId)
    DeviceStatusManager.observeAllOnlineStatus(device.deviceId)
        .flatMapLatest { online ->
            onlineExecStatusFlow(online, protocol, device, systemEntity)
        }
}
