/*
 * Holds one kotlinx-serializable request with six required fields; decoding fails if any is
 * missing.
 */
package com.galrenex.openserver.routes.theme

import kotlinx.serialization.Serializable

@Serializable
data class BkimRequest (
    val data: String,
    val sequence: String,
    val deviceid: String,
    val selfApikey: String,
    val iv: String,
    val encrypt: Boolean
)
