/*
 * Tracks per-device playback sessions from cloud events and, while a device is playing, runs a
 * one-second ProgressTicker that estimates position locally and reports it through
 * DeviceStatusManager. onCloudEvent updates the session first, then handleTicker starts or stops
 * the ticker based on the resulting state. An offline event or removeDevice discards both the
 * ticker and the session.
 */
package com.galrenex.common.manager.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.MusicPlaybackState
import com.galrenex.common.model.PlaybackSession

object PlaybackProgressManager {
    private val sessions = mutableMapOf<String, PlaybackSession>()
    private val tickers = mutableMapOf<String, ProgressTicker>()

    fun onCloudEvent(deviceId: String, isOnline: Boolean, params: Map<String, Any>) {
        // 在线且 params 中不包含 playbackState 和 positionMillis，直接返回
        if (isOnline && !params.containsKey("playbackState") && !params.containsKey("positionMillis")) return

        // 不在线，直接删除并返回
        if (!isOnline) {
            removeDevice(deviceId)
            return
        }

        // A session is created only by an online event carrying playbackState or positionMillis.
        val session = sessions.getOrPut(deviceId) { PlaybackSession(deviceId) }
        session.isOnline = isOnline

        // Only a changed position forces a restart, so resending 30000 while already ticking
        // leaves the running count alone.
        var anchorChanged = false
        (params["positionMillis"] as? Number)?.toLong()?.let {
            // anchor 更新了，强制重启 ticker
            if (session.positionMillis != it) {
                session.positionMillis = it
                anchorChanged = true
            }
        }

        (params["playbackState"] as? String)?.let {
            // Unknown state strings fall back to idle, which stops the ticker.
            session.playbackState = MusicPlaybackState.fromString(it) ?: MusicPlaybackState.PLAYBACK_STATE_IDLE
        }

        handleTicker(deviceId, session, anchorChanged)
    }

    private fun handleTicker(deviceId: String, session: PlaybackSession, forceRestart: Boolean) {
        when (session.playbackState) {
            MusicPlaybackState.PLAYBACK_STATE_PLAYING -> startOrRestartTicker(deviceId, session, forceRestart)
            else -> stopTicker(deviceId)
        }
    }

    private fun startOrRestartTicker(deviceId: String, session: PlaybackSession, forceRestart: Boolean) {
        // The callback captures this session object, which is why removeDevice drops the ticker
        // along with the session.
        val ticker = tickers.getOrPut(deviceId) {
            ProgressTicker { position ->
                session.positionMillis = position
                // 上报本地推算的播放进度
                DeviceStatusManager.updateDeviceStatus(deviceId, session.isOnline, mapOf("positionMillis" to position))
            }
        }
        // Without forceRestart a running ticker ignores this call, so only a new anchor resets its
        // position.
        ticker.start(session.positionMillis, forceRestart)
    }

    private fun stopTicker(deviceId: String) {
        tickers[deviceId]?.stop()
    }

    fun removeDevice(deviceId: String) {
        stopTicker(deviceId)
        tickers.remove(deviceId)
        sessions.remove(deviceId)
    }
}
