/*
 * Holds a custom ringtone's id and file name as a data class compared by value.
 */
package com.galrenex.common.repository.ringtone.v2

data class CustomRingtone(
    val id: String,
    val fileName: String,
)
