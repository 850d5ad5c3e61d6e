/*
 * Holds a device's mutable playback position, state and online flag, which start at zero, idle and
 * offline.
 */
package com.galrenex.common.model

data class PlaybackSession(
    val deviceId: String,
    var positionMillis: Long = 0,
    var playbackState: MusicPlaybackState = MusicPlaybackState.PLAYBACK_STATE_IDLE,
    var isOnline: Boolean = false,
)
