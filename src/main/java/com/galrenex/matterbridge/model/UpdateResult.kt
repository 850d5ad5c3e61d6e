/*
 * Outcome of an update: a received flag, plus a reason that defaults to null.
 */
package com.galrenex.matterbridge.model

data class UpdateResult(
    val received: Boolean,
    val reason: String? = null
)
