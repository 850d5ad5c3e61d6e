/*
 * Handles the Boost button, calling the pre-click check without any mode argument.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

/**
 * Boost 按钮点击
 */
private suspend fun ThermostatSystemRoomActivity.onBoostNavClick() {
    if (!beforeHandleButtonClickCheck()) {
        return
    }
    handleBoostButtonClick()
}
