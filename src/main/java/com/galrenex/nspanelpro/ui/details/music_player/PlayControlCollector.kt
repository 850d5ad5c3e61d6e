/*
 * Merges the playback state with the device's can-pause and can-play flows to decide whether the
 * play button is enabled. It then stores the state on the activity and redraws the player.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.MusicPlaybackState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Collector：合并播放状态 + canPlay/canPause
 */
internal class PlayControlCollector(
    private val activity: MusicPlayerActivity,
    private val playStateFlow: Flow<MusicPlaybackState>,
    private val onlineStatus: DeviceStatusManager.OnlineStatus,
) {
    suspend fun collect() {
        // combine waits until each of the three flows has emitted once, and then re-emits whenever
        // any one of them changes.
        combine(
            playStateFlow,
            activity.protocol.getCanPauseFlow(onlineStatus, activity.deviceId),
            activity.protocol.getCanPlayFlow(onlineStatus, activity.deviceId),
        ) { playState, canPause, canPlay ->
            // 当前暂停时，播放按钮的可用性看 canPlay；播放中时，暂停按钮的可用性看 canPause
            val playButtonEnabled = if (playState.isPlaying()) canPause else canPlay
            // For example, playing with canPause false and canPlay true gives a disabled button.
            Triple(playState, playButtonEnabled, playState.isPlaying())
        }.collectLatest { (playState, playButtonEnabled, _) ->
            activity.currentPlayState = playState
            activity.ivPlay.isEnabled = playButtonEnabled
            activity.updateMusicPlayerUI(playState)
        }
    }
}
