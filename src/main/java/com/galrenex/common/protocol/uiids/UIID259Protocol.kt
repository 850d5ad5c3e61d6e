/*
 * Translates the UIID 259 music player's raw properties and control commands to and from the app's
 * music models. Read methods look up one or two keys through the inherited getPropertyFlow and
 * turn the raw values into typed flows. When that lookup returns null, they use a fixed default
 * flow instead. Write methods only build maps keyed by the same field names and leave sending them
 * to the caller. This class adds no state beyond its key constants, so its calls can happen in any
 * order.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.MusicInfo
import com.galrenex.common.model.MusicPlayAction
import com.galrenex.common.model.MusicPlayMode
import com.galrenex.common.model.MusicPlaybackState
import com.galrenex.common.protocol.functions.MusicPlayerFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * UIID 259 协议实现
 *
 * 消息格式：
 * Message State: { "currentItem": { "durationMillis": 12000, "musicName": "~~~~", "artist": "@@@@"}, "playbackState": "PAUSED", "positionMillis": 12000, "volume": 60}
 *
 * Message Set: {"playAction": "PLAY"}
 *
 * Mode Flags Message: {"shuffle": true, "repeat": true, "repeatOne": false}
 *
 */
class UIID259Protocol : BaseProtocol(), MusicPlayerFunction {

    /**
     * These keys must match the JSON field names in the state, set and mode-flag messages, because
     * both reads and writes use them directly.
     */
    companion object {
        private const val TAG = "UIID259Protocol"

        // 音乐信息字段常量
        private const val CURRENT_MUSIC_INFO_KEY = "currentItem"
        private const val VOLUME_KEY = "volume"
        private const val PLAY_STATUS_KEY = "playbackState"
        private const val POSITION_MILLIS_KEY = "positionMillis"

        // 播放动作字段常量
        private const val PLAY_ACTION_KEY = "playAction"

        // 播放模式字段常量
        private const val SHUFFLE_KEY = "shuffle"
        private const val PLAY_MODE_REPEAT_KEY = "repeat"
        private const val PLAY_MODE_REPEAT_ONE_KEY = "repeatOne"
        private const val MUTED_KEY = "muted"
    }

    /**
     * Values that are not maps are skipped rather than turned into null, so null is emitted only
     * when no property flow exists. For example, {"musicName": "A", "durationMillis": 12000.0}
     * gives name A, artist null and duration 12000. If durationMillis is missing or is not a
     * number, the duration becomes 152000.
     */
    override fun getCurrentMusicInfoFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<MusicInfo?> {
        return getPropertyFlow(onlineStatus, thingId, CURRENT_MUSIC_INFO_KEY)?.let { rawValueFlow ->
            rawValueFlow.mapNotNull { rawValue ->
                when (rawValue) {
                    is Map<*, *> -> MusicInfo(
                        musicName = rawValue["musicName"] as? String,
                        artist = rawValue["artist"] as? String,
                        durationMillis = (rawValue["durationMillis"] as? Number)?.toLong() ?: 152000
                    )
                    else -> null
                }
            }
        } ?: flowOf(null)
    }

    /**
     * Values that are not strings are dropped. Strings that fromString does not recognise become
     * PLAYBACK_STATE_IDLE, so the flow never emits null.
     */
    override fun getPlayStatusFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<MusicPlaybackState> {
        return getPropertyFlow(onlineStatus, thingId, PLAY_STATUS_KEY)?.let {
                rawValueFlow -> rawValueFlow.mapNotNull { rawValue -> rawValue as? String }
                .map { playStatus ->
                    MusicPlaybackState.fromString(playStatus) ?: MusicPlaybackState.PLAYBACK_STATE_IDLE
                }
        } ?: flowOf(MusicPlaybackState.PLAYBACK_STATE_IDLE)
    }

    /**
     * The position is truncated to a whole number through toLong, so 1500.9 becomes 1500. Values
     * that are not numbers are skipped instead of resetting the position.
     */
    override fun getPositionMillisFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Long?> {
        return getPropertyFlow(onlineStatus, thingId, POSITION_MILLIS_KEY)?.let { rawValueFlow ->
            rawValueFlow.mapNotNull { rawValue -> rawValue as? Number }
                .map { positionMillis -> positionMillis.toLong() }
        } ?: flowOf(null)
    }

    /**
     * The volume is truncated through toInt, so 60.7 becomes 60. A value of 0 is emitted only when
     * the property flow is missing.
     */
    override fun getVolumeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Int> {
        return getPropertyFlow(onlineStatus, thingId, VOLUME_KEY)?.let { rawValueFlow ->
            rawValueFlow.mapNotNull { rawValue -> rawValue as? Number }
                .map { volume -> volume.toInt() }
        } ?: flowOf(0)
    }

    override fun getShuffleFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Boolean> {
        return getMusicPlayModeFlow(onlineStatus, thingId, SHUFFLE_KEY)
    }

    /**
     * combine waits until both the repeat flow and the repeatOne flow have emitted at least once.
     * Because non-Boolean values are filtered out upstream, an existing key that never carries a
     * Boolean holds back every play mode.
     */
    override fun getPlayModeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<MusicPlayMode> {
        return combine(
            getMusicPlayModeFlow(onlineStatus, thingId, PLAY_MODE_REPEAT_KEY),
            getMusicPlayModeFlow(onlineStatus, thingId, PLAY_MODE_REPEAT_ONE_KEY)
        ) { repeat, repeatOne ->
            MusicPlayMode.fromParams(repeat, repeatOne)
        }
    }

    /**
     * Only the Boolean true counts as muted. Null, "true" as a string, or 1 all map to false.
     */
    override fun getMutedFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getPropertyFlow(onlineStatus, thingId, MUTED_KEY)?.let {
            it.map { muted -> muted == true }
        } ?: flowOf(false) // 默认未静音
    }

    /**
     * The volume is clamped to the range 0 to 100, so 150 is sent as 100 and -5 is sent as 0.
     */
    override fun setVolume(volume: Int): Map<String, Any?> {
        return mapOf(VOLUME_KEY to volume.coerceIn(0, 100))
    }

    override fun setPlayAction(action: MusicPlayAction): Map<String, Any?> {
        return mapOf(PLAY_ACTION_KEY to action.value)
    }

    override fun setShuffle(shuffle: Boolean): Map<String, Any?> {
        return mapOf(SHUFFLE_KEY to shuffle)
    }

    /**
     * Both flags go into one map so that repeat and repeatOne are always written together and
     * cannot be left in a mixed state by a partial write.
     */
    override fun setPlayMode(mode: MusicPlayMode): Map<String, Any?> {
        return mapOf(
            PLAY_MODE_REPEAT_KEY to mode.repeat,
            PLAY_MODE_REPEAT_ONE_KEY to mode.repeatOne
        )
    }

    override fun setPositionMillis(positionMillis: Long): Map<String, Any?> {
        return mapOf(POSITION_MILLIS_KEY to positionMillis)
    }

    override fun getCanSeekFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canSeek")
    }

    override fun getCanPlayFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canPlay")
    }

    override fun getCanPauseFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canPause")
    }

    override fun getCanSkipToPreviousFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canSkipToPrevious")
    }

    override fun getCanSkipFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canSkip")
    }

    override fun getCanRepeatFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canRepeat")
    }

    override fun getCanRepeatOneFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canRepeatOne")
    }

    override fun getCanShuffleFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return getFunctionEnabledFlow(onlineStatus, thingId, "canShuffle")
    }

    /**
     * A missing property flow means the capability is treated as supported. An existing flow
     * reports it as supported only when the value is exactly true, so null or a non-Boolean value
     * disables it.
     */
    private fun getFunctionEnabledFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String, key: String): Flow<Boolean> {
        return getPropertyFlow(onlineStatus, thingId, key)?.let { rawValueFlow ->
            rawValueFlow.map { function -> function == true }
        } ?: flowOf(true) // 默认能力都支持
    }

    /**
     * Returns false only when the property flow is missing. Inside an existing flow, non-Boolean
     * values are dropped rather than mapped to false, so the last valid flag remains in effect.
     */
    private fun getMusicPlayModeFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String, modeKey: String): Flow<Boolean> {
        return getPropertyFlow(onlineStatus, thingId, modeKey)?.let { rawValueFlow ->
            rawValueFlow.mapNotNull { rawValue -> rawValue as? Boolean }
        } ?: flowOf(false)
    }
}
