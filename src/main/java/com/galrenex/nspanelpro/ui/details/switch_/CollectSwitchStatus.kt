/*
 * Follows the device's switch-status flow, storing each non-null status and passing it to the
 * adapter and the switch UI.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

suspend fun T5SwitchActivity.collectSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
    protocol.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { switchStatus ->
        if (switchStatus != null) {
            this.latestSwitchStatus = switchStatus
            adapter?.updateData(switchStatus)
            updateSwitchUI(switchStatus)
        }
    }
}
