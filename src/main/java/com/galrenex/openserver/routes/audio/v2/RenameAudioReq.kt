/*
 * Serializable request body that pairs a ringtone id with a file name.
 */
package com.galrenex.openserver.routes.audio.v2

import kotlinx.serialization.Serializable

@Serializable
data class RenameAudioReq(
    val id: String,
    val fileName: String
)
