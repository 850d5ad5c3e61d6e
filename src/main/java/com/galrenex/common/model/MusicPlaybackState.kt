/*
 * Playback states, with helpers that group them and a parser from constant names.
 */
package com.galrenex.common.model

enum class MusicPlaybackState {
    PLAYBACK_STATE_IDLE,
    PLAYBACK_STATE_BUFFERING,
    PLAYBACK_STATE_PAUSED,
    PLAYBACK_STATE_PLAYING, ;

    fun isPlaying(): Boolean {
        // Buffering counts as playing, so isPlaying and isPaused are both false only for IDLE.
        return this == PLAYBACK_STATE_PLAYING || this == PLAYBACK_STATE_BUFFERING
    }

    fun isPaused(): Boolean {
        return this == PLAYBACK_STATE_PAUSED
    }

    companion object {
        fun fromString(value: String?): MusicPlaybackState? {
            // Null, empty or whitespace input returns null before the exact name match.
            if (value.isNullOrBlank()) return null
            return entries.firstOrNull { it.name == value }
        }
    }
}
