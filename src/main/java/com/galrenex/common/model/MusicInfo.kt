/*
 * Track metadata: nullable name and artist plus a duration in milliseconds.
 */
package com.galrenex.common.model

data class MusicInfo(
    val musicName: String?,
    val artist: String?,
    val durationMillis: Long,
)
