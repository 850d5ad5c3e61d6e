/*
 * Handles the Manual button: a failed pre-click check for MANUAL stops it before the mode change.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.model.ControlMode

/**
 * Man 按钮点击
 */
private suspend fun ThermostatSystemRoomActivity.onManualClick() {
    if (!beforeHandleButtonClickCheck(ControlMode.MANUAL)) {
        return
    }

    handleButtonClick(ControlMode.MANUAL)
}
