/*
 * Mirrors the device's can-skip-to-previous flow onto the previous button's enabled state,
 * suspending until the flow ends or is cancelled.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MusicPlayerActivity.collectCanSkipToPrevious(
    onlineStatus: DeviceStatusManager.OnlineStatus
) {
    protocol.getCanSkipToPreviousFlow(
        onlineStatus,
        deviceId
    ).collectLatest {
        ivPrevious.isEnabled = it
    }
}
