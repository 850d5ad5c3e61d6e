/*
 * Serializable reply pairing an integer error code with a message string.
 */
package com.galrenex.openserver.routes.theme

import kotlinx.serialization.Serializable

@Serializable
data class Success (
    val error: Int,
    val msg: String
)
