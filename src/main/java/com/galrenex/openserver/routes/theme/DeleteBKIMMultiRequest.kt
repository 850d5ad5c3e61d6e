/*
 * Serializable body holding integer slots; an empty list still decodes.
 */
package com.galrenex.openserver.routes.theme

import kotlinx.serialization.Serializable

@Serializable
data class DeleteBKIMMultiRequest (
    val slots: List<Int>
)
