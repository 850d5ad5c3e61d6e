/*
 * Keeps the light switch UI in step with the device's light-switch flow for the given online
 * status.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

suspend fun T5SwitchActivity.collectLightSwitch(onlineStatus: DeviceStatusManager.OnlineStatus) {
    protocol.getLightSwitchFlow(onlineStatus, deviceId)?.collectLatest { switchStatus ->
        updateLightSwitchUI(switchStatus)
    }
}
