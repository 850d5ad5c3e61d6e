/*
 * Immutable pairing of a device ID with an integer duration.
 */
package com.galrenex.common.model

data class VideoSegment(
    val deviceId: String,
    val duration: Int
)
