/*
 * Chooses the status stream for a device whose relay is valid, based on its online state and
 * protocol. Offline devices, and protocols without a switch stream, each give one fixed status,
 * while switch-capable protocols have their switch stream converted to statuses.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.ExecDeviceStatus
import kotlinx.coroutines.flow.flowOf

/**
 * Online execution status flow builder.
 */
internal fun onlineExecStatusFlow(
    online: DeviceStatusManager.OnlineStatus,
    protocol: com.galrenex.common.protocol.uiids.BaseProtocol,
    device: DeviceEntity,
    systemEntity: ThermostatSystemEntity
) = if (online == DeviceStatusManager.OnlineStatus.Offline) {
    flowOf(ExecDeviceStatus.offline())
} else if (protocol is com.galrenex.common.protocol.functions.MultiSwitchFunction) {
    // Multi-switch is tested before single switch, so a protocol matching both takes this path,
    // and its switch stream is read together with the system entity.
    val switchFlow = protocol.getSwitchFlow(online, device.deviceId)
    if (switchFlow != null) {
        SystemExecStatusFlow(switchFlow, systemEntity)
    } else {
        flowOf(ExecDeviceStatus.onlineOff())
    }
} else if (protocol is com.galrenex.common.protocol.functions.SwitchFunction) {
    val switchFlow = protocol.getSwitchFlow(online, device.deviceId)
    if (switchFlow != null) {
        switchExecStatusFlow(switchFlow)
    } else {
        flowOf(ExecDeviceStatus.onlineOff())
    }
} else {
    flowOf(ExecDeviceStatus.onlineOff())
}
