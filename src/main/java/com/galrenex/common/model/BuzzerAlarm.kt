/*
 * Buzzer alarm settings, in which only mode may be null.
 */
package com.galrenex.common.model

data class BuzzerAlarm(
    val test: Boolean,
    val mode: String?,
    val fileName: String,
    val volume: Int,
    val duration: Int
)
