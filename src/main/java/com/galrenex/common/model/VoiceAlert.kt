/*
 * Immutable voice alert settings: optional mode, file name, volume and duration.
 */
package com.galrenex.common.model

data class VoiceAlert(
    val mode: String?,
    val fileName: String,
    val volume: Int,
    val duration: Int
)
