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
    // The current mute flag is kept, whether playback is stopped or not
    val muteUpdate = currentMute

    val playStateUpdate = musicPlaybackState.isPlaying()

    return Triple(musicPlaybackState, muteUpdate, playStateUpdate)
}
