/*
 * Mirrors the device's skip-next capability into the next button, restarting the handler whenever
 * the protocol flow emits a newer value.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

/**
 * 收集跳过使能状态。
 */
internal suspend fun MusicPlayerActivity.collectCanSkip(
    onlineStatus: DeviceStatusManager.OnlineStatus
) {
    protocol
        .getCanSkipFlow(onlineStatus, deviceId)
        .collectLatest { canSkip -> setNextEnabled(canSkip) }
}
