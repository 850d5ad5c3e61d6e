package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import com.galrenex.common.model.MusicPlaybackState

/**
 * Returns the state, a mute flag and a play flag; the play flag always equals isPlaying.
 */
internal fun combinePlaybackState(
    musicPlaybackState: MusicPlaybackState,
    currentMute: Boolean,
    currentPlayState: Boolean
): Triple<MusicPlaybackState, Boolean, Boolean> {
    // While playback is stopped the second flag is used instead of the first
    val muteUpdate = if (!musicPlaybackState.isPlaying()) {
        // Example: stopped with currentMute=true, currentPlayState=false yields mute false.
        currentPlayState
    } else {
        currentMute
    }

    val playStateUpdate = musicPlaybackState.isPlaying()

    return Triple(musicPlaybackState, muteUpdate, playStateUpdate)
}
