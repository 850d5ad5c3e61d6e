package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 在线状态分发总入口：为每项功能在 scope 中启动独立的收集协程。
 */
internal suspend fun MusicPlayerActivity.collectOnlineStatus(scope: CoroutineScope, onlineStatus: DeviceStatusManager.OnlineStatus) {
    // Both flows are built here, before any launch, and handed to their collectors; the other
    // parts build their own flows from onlineStatus.
    val currentMusicInfoFlow = protocol.getCurrentMusicInfoFlow(onlineStatus, deviceId)
    val playStatusFlow = protocol.getPlayStatusFlow(onlineStatus, deviceId)

    // Each feature runs in its own coroutine so a slow or never-ending collector does not hold
    // back the others; cancelling scope stops them all.
    scope.launch { collectMusicInfo(currentMusicInfoFlow) }
    scope.launch { collectPlayStatus(playStatusFlow, onlineStatus) }
    scope.launch { collectOnlineStatusPart3(onlineStatus) }
    scope.launch { collectOnlineStatusPart4(onlineStatus) }
    scope.launch { collectOnlineStatusPart5(onlineStatus) }
    scope.launch { collectOnlineStatusPart6(onlineStatus) }
    scope.launch { collectOnlineStatusPart7(onlineStatus) }
    scope.launch { collectOnlineStatusPart8(onlineStatus) }
    scope.launch { collectCanSkip(onlineStatus) }
    scope.launch { collectOnlineStatusPart10(onlineStatus) }
    scope.launch { collectOnlineStatusPart11(onlineStatus) }
    scope.launch { collectOnlineStatusPart12(onlineStatus) }
    scope.launch { collectOnlineStatusPart13(onlineStatus) }
}
