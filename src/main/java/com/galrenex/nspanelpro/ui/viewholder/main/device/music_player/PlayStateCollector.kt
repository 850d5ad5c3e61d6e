/*
 * Joins the play-state flow with the delegate's pause and play flags for this device and hands
 * each combined Triple to a PlayStateUpdater.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.MusicPlaybackState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Logic for collecting and processing play state updates.
 */
internal class PlayStateCollector(
    private val playStateFlow: Flow<MusicPlaybackState>,
    private val holder: MusicPlayerViewHolder,
    private val onlineStatus: DeviceStatusManager.OnlineStatus,
    private val deviceId: String,
) {
    suspend fun run() {
        // Nothing reaches the holder until all three flows have emitted once; after that, any
        // change re-emits with the latest value of each.
        combine(
            playStateFlow,
            holder.musicPlayerDelegate.getCanPauseFlow(onlineStatus, deviceId),
            holder.musicPlayerDelegate.getCanPlayFlow(onlineStatus, deviceId),
            PlayControlsCombiner(),
        ).collectLatest(PlayStateUpdater(holder)::update)
    }
}
