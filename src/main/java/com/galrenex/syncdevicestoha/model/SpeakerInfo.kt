/*
 * Holds speaker playback state as plain values: status, mode, selected audio, title and durations.
 */
package com.galrenex.syncdevicestoha.model

data class SpeakerInfo(
    val play_status: String,
    val play_mode: String,
    val audio_address: String,
    val selected_audio: String,
    val play_title: String,
    val custom_play_duration: Int,
    val audio_total_duration: Int,
    val audio_format:String
)
