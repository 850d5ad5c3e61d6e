/*
 * Feeds each light-mode value the protocol emits for this device into the activity's light-mode
 * UI.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

/**
 * 监听灯板模式
 */
internal suspend fun T5SwitchActivity.collectLightMode(
    onlineStatus: DeviceStatusManager.OnlineStatus,
) {
    // A null flow means nothing is collected; collectLatest drops an unfinished update when a
    // newer value arrives.
    protocol.getLightModeFlow(onlineStatus, deviceId)?.collectLatest { value ->
        updateLightModeUI(value)
    }
}
