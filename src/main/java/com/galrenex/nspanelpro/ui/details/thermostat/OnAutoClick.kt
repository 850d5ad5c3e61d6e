/*
 * Handles the Auto button: once the pre-click check for AUTO passes, routing runs in a new
 * lifecycle coroutine.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import androidx.lifecycle.lifecycleScope

import com.galrenex.common.model.ControlMode

import kotlinx.coroutines.launch

/**
 * Auto 按钮点击
 */
private suspend fun ThermostatSystemRoomActivity.onAutoClick() {
    if (!beforeHandleButtonClickCheck(ControlMode.AUTO)) {
        return
    }
    lifecycleScope.launch {
        routeAutoMode()
    }
}
