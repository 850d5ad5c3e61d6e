package com.galrenex.thermostatsystem.manager

import com.galrenex.common.model.ControlMode
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.ControlData

// Combines the control mode and the power state into ControlData
internal fun controlData(mode: Any?, isOn: Any?): ControlData {
    // Both values may be null; callers fall back to MANUAL and off.
    return ControlData(mode as ControlMode?, isOn as Boolean?)
}
