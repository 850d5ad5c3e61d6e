/*
 * Serializable response body pairing an integer error code with a message.
 */
package com.galrenex.openserver.routes.audio

import kotlinx.serialization.Serializable

@Serializable
data class Success(val error: Int, val msg: String)
