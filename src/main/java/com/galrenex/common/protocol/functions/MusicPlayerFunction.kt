/*
 * Defines a music player contract split into commands and observations. Each set method returns a
 * parameter map for one change: action, volume, position, play mode or shuffle. The get...Flow
 * methods expose per-device state, keyed by online status and thingId. Capability flows have
 * defaults, while value flows must be implemented.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.MusicInfo
import com.galrenex.common.model.MusicPlayAction
import com.galrenex.common.model.MusicPlayMode
import com.galrenex.common.model.MusicPlaybackState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

interface MusicPlayerFunction {
    fun setPlayAction(action: MusicPlayAction): Map<String, Any?>

    fun setVolume(volume: Int): Map<String, Any?>

    /**
     * The position is in milliseconds, the same unit that getPositionMillisFlow emits.
     */
    fun setPositionMillis(positionMillis: Long): Map<String, Any?>

    fun setPlayMode(mode: MusicPlayMode): Map<String, Any?>

    fun setShuffle(shuffle: Boolean): Map<String, Any?>

    fun getCurrentMusicInfoFlow(onlineStatus: OnlineStatus, thingId: String): Flow<MusicInfo?>

    fun getPlayModeFlow(onlineStatus: OnlineStatus, thingId: String): Flow<MusicPlayMode>

    fun getShuffleFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean>

    /**
     * Each capability flow defaults to flowOf(true), a single emission. A player therefore appears
     * able to shuffle, play, pause, skip, repeat and seek unless an implementation overrides the
     * matching method.
     */
    fun getCanShuffleFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }

    /**
     * Value flows such as this one may emit null, whereas the capability flows always emit a
     * Boolean.
     */
    fun getVolumeFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Int?>

    fun getPositionMillisFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Long?>

    fun getPlayStatusFlow(onlineStatus: OnlineStatus, thingId: String): Flow<MusicPlaybackState?>

    fun getMutedFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean?>

    fun getCanPlayFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }

    fun getCanPauseFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }

    fun getCanSkipFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }

    fun getCanSkipToPreviousFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }

    fun getCanRepeatFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }

    fun getCanRepeatOneFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }

    fun getCanSeekFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> {
        return flowOf(true)
    }
}
