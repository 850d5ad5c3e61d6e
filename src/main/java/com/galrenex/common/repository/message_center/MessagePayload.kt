/*
 * Holds an optional payload for a message, with a nullable identifier.
 */
package com.galrenex.common.repository.message_center

data class MessagePayload(
    val id: String?
)
