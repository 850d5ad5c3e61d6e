/*
 * Commissioning flag with an optional countdown and reason, both defaulting to null.
 */
package com.galrenex.matterbridge.model

data class CommissioningPayload(
    val commissioning: Boolean,
    val countdown: Int? = null,
    val reason: String? = null
)
