/*
 * Feeds each playback position the device reports through its flow into the activity's progress
 * update.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MusicPlayerActivity.collectPositionMillis(
    onlineStatus: DeviceStatusManager.OnlineStatus
) {
    protocol.getPositionMillisFlow(
        onlineStatus,
        deviceId
    ).collectLatest {
        // Null positions are skipped, so the progress display keeps its last value.
        if (it != null) {
            updateMusicProgress(it)
        }
    }
}
