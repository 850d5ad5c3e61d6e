/*
 * Shows work-mode changes for the device only when its protocol supports work modes.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.WorkModeFunction
import kotlinx.coroutines.flow.collectLatest

/**
 * If protocol is not a WorkModeFunction, the safe cast gives null and nothing is collected.
 */
suspend fun T5SwitchActivity.collectWorkMode(onlineStatus: DeviceStatusManager.OnlineStatus) {
    (protocol as? WorkModeFunction)?.getWorkModeFlow(
        onlineStatus,
        deviceId
    )?.collectLatest { workMode ->
        updateWorkModeUI(workMode)
    }
}
