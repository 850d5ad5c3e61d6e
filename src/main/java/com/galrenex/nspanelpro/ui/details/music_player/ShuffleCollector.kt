/*
 * Mirrors the device's shuffle flow into the activity. It logs each value, saves it as
 * currentShuffle and passes it to updateShuffleUI.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

/**
 * Collector：监听 shuffle 变化，更新 UI（不直接控制设备）
 */
internal class ShuffleCollector(
    private val activity: MusicPlayerActivity,
    private val onlineStatus: DeviceStatusManager.OnlineStatus,
) {
    suspend fun collect() {
        activity.protocol.getShuffleFlow(onlineStatus, activity.deviceId).collectLatest {
            Log.d(activity.TAG, "shuffle = $it")
            // The field is set before the UI update, and collectLatest abandons an unfinished
            // update when a newer value arrives.
            activity.currentShuffle = it
            activity.updateShuffleUI(it)
        }
    }
}
