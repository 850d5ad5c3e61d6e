/*
 * Carries speaker command fields, each nullable and with no default.
 */
package com.galrenex.syncdevicestoha.model

data class SpeakerUpdateParams(
    val action: String?,
    val play_mode: String?,
    val play_duration: Int?,
    val selected_file: String?,
    val audio_address: String?
)
