/*
 * Watches the can-shuffle flow for the activity's device and passes each value to a new
 * ShuffleEnabledUpdater built on the activity.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

/**
 * Collector：监听 canShuffle 变化
 */
internal class CanShuffleCollector(
    private val activity: MusicPlayerActivity,
    private val onlineStatus: DeviceStatusManager.OnlineStatus,
) {
    suspend fun collect() {
        // collectLatest cancels an update still running when a newer value arrives, and collect
        // suspends until the flow ends or the caller is cancelled.
        activity.protocol.getCanShuffleFlow(onlineStatus, activity.deviceId).collectLatest {
            ShuffleEnabledUpdater(activity)(it)
        }
    }
}
