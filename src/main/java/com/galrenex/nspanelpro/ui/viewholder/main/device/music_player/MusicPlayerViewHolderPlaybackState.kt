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
    // While playback is stopped the current mute flag is kept as well
    val muteUpdate = if (!musicPlaybackState.isPlaying()) {
        // Example: stopped with currentMute=true, currentPlayState=false yields mute true.
        currentMute
    } else {
        currentMute
    }

    val playStateUpdate = musicPlaybackState.isPlaying()

    return Triple(musicPlaybackState, muteUpdate, playStateUpdate)
}
