/*
 * Fans one online status out to independent coroutines, each keeping one part of the music player
 * screen in step with the device. Every collector is launched into the caller's scope, so all
 * thirteen run concurrently and stop together when that scope is cancelled. The function itself
 * returns as soon as the launches are queued and does not wait for any collection.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * 在线状态分发总入口：为每项功能在 scope 中启动独立的收集协程。
 */
internal suspend fun MusicPlayerActivity.collectOnlineStatus(scope: CoroutineScope, onlineStatus: DeviceStatusManager.OnlineStatus) {
    // Both flows are built once before any launch, so each collector below gets a flow for the
    // same status and device.
    val currentMusicInfoFlow = protocol.getCurrentMusicInfoFlow(onlineStatus, deviceId)
    val playStatusFlow = protocol.getPlayStatusFlow(onlineStatus, deviceId)

    // MusicInfoCollector gets the flow and the activity, while the later collectors get the
    // activity and the status and build their own sources.
    scope.launch { MusicInfoCollector(currentMusicInfoFlow, this@collectOnlineStatus).collect() }
    // A missing playback state is skipped; the play button keeps its last state.
    scope.launch { PlayControlCollector(this@collectOnlineStatus, playStatusFlow.filterNotNull(), onlineStatus).collect() }
    scope.launch { PlayModeCollector(this@collectOnlineStatus, onlineStatus).collect() }
    scope.launch { ShuffleCollector(this@collectOnlineStatus, onlineStatus).collect() }
    scope.launch { CanShuffleCollector(this@collectOnlineStatus, onlineStatus).collect() }
    scope.launch { CanRepeatCollector(this@collectOnlineStatus, onlineStatus).collect() }
    scope.launch { CanRepeatOneCollector(this@collectOnlineStatus, onlineStatus).collect() }
    scope.launch { CanSeekCollector(this@collectOnlineStatus, onlineStatus).collect() }
    // These last five are plain suspend extensions, each suspending in its own coroutine until the
    // scope is cancelled.
    scope.launch { collectCanSkipToPrevious(onlineStatus) }
    scope.launch { collectCanSkip(onlineStatus) }
    scope.launch { collectPositionMillis(onlineStatus) }
    scope.launch { collectVolume(onlineStatus) }
    scope.launch { collectMuted(onlineStatus) }
}
