/*
 * Passes each switch value to updateUI from a switch flow rebuilt per online status; a newer
 * status cancels the older collection, and a null flow collects nothing.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MatterLightActivity.collectSwitchStatus(onlineStatusFlow: Flow<DeviceStatusManager.OnlineStatus>) {
    onlineStatusFlow.collectLatest { value ->
        protocol.getSwitchFlow(value, deviceId)?.collectLatest {
            updateUI(it)
        }
    }
}
