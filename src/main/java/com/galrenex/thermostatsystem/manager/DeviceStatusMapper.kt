package com.galrenex.thermostatsystem.manager

import com.galrenex.common.model.FaultState
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.DeviceStatus

// Combines the online states and the TRV fault into DeviceStatus
internal fun deviceStatus(tempSourceOnline: Any?, execDeviceOnline: Any?, trvFault: Any?): DeviceStatus {
    // Unlike control data, none of these may be null: a null or wrongly typed value throws here
    // instead of defaulting.
    return DeviceStatus(tempSourceOnline as Boolean, execDeviceOnline as Boolean, trvFault as FaultState)
}
