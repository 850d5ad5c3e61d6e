/*
 * Forwards an execution-device status change to the work-state view, passing only its on flag.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager

/**
 * 监听执行设备状态
 */
internal fun ThermostatSystemRoomActivity.observeExecDeviceStatus(
    status: ThermostatSystemStatusManager.ExecDeviceStatus
) {
    updateWorkState(null, status.isOn)
}
