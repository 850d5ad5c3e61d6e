/*
 * Holds an endpoint's protocol, IP address, port string and optional version.
 */
package com.galrenex.common.model

data class HAInfo(
    val protocol: String,
    val ip: String,
    val port: String,
    val version: Int? = null
)
