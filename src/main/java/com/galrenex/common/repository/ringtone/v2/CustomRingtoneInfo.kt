/*
 * Holds a custom ringtone's id, file name, size and format as one value.
 */
package com.galrenex.common.repository.ringtone.v2

data class CustomRingtoneInfo(
    val id: String,
    val fileName: String,
    val size: Long,
    val format: String,
)
