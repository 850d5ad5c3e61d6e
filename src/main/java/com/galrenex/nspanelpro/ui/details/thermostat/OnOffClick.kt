/*
 * Handles the Off button, requesting OFF mode only after the pre-click check for OFF passes.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.model.ControlMode

/**
 * Off 按钮点击
 */
private suspend fun ThermostatSystemRoomActivity.onOffClick() {
    if (!beforeHandleButtonClickCheck(ControlMode.OFF)) {
        return
    }
    handleButtonClick(ControlMode.OFF)
}
