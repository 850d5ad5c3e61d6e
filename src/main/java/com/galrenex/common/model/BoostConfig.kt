/*
 * All fields are nullable; cancel and durationSeconds default to null.
 */
package com.galrenex.common.model

data class BoostConfig(
    val targetTempC: Float?,
    val endAtMs: Long?,
    val cancel: Boolean? = null,
    val durationSeconds: Long? = null
)
