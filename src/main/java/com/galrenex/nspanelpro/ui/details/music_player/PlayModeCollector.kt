/*
 * Mirrors the device's play-mode flow into the activity. It logs each value, saves it as
 * currentPlayMode and passes it to updatePlayModeUI.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

/**
 * Collector：监听 playMode 变化，更新 UI（不直接控制设备）
 */
internal class PlayModeCollector(
    private val activity: MusicPlayerActivity,
    private val onlineStatus: DeviceStatusManager.OnlineStatus,
) {
    suspend fun collect() {
        activity.protocol.getPlayModeFlow(onlineStatus, activity.deviceId).collectLatest {
            Log.d(activity.TAG, "playMode = $it")
            // The field is set before the UI update, and collectLatest drops an unfinished update
            // when a newer mode arrives.
            activity.currentPlayMode = it
            activity.updatePlayModeUI(it)
        }
    }
}
