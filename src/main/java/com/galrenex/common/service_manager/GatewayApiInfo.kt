package com.galrenex.common.service_manager

/**
 * Describes an HTTP request, defaulting to POST without headers or body.
 */
data class GatewayApiInfo(
    val uri: String,
    val method: String = "POST",
    val headers: Map<String, String>? = null,
    val body: String? = null,
)
