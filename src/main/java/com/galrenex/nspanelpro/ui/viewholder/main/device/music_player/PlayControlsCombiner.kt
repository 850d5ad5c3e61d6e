package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import com.galrenex.common.model.MusicPlaybackState

/**
 * Play state, whether the play/pause button is usable (canPause while playing, canPlay while
 * paused) and whether it is playing.
 */
internal class PlayControlsCombiner :
    suspend (MusicPlaybackState, Boolean, Boolean) -> Triple<MusicPlaybackState, Boolean, Boolean> {
    override suspend fun invoke(
        playState: MusicPlaybackState,
        canPause: Boolean,
        canPlay: Boolean,
    ): Triple<MusicPlaybackState, Boolean, Boolean> {
        // While playing, the button pauses and so follows canPause; otherwise it plays and follows
        // canPlay.
        val playButtonEnabled = if (playState.isPlaying()) canPause else canPlay
        return Triple(playState, playButtonEnabled, playState.isPlaying())
    }
}
