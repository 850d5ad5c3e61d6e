/*
 * Serializable response envelope that carries a status, a message, optional data and headers.
 */
package com.galrenex.openserver

import kotlinx.serialization.Serializable

@Serializable
data class StatusResponse(
    val status: String,
    val message: String,
    val data: ResponseData? = null,
    val headers: Headers
)
