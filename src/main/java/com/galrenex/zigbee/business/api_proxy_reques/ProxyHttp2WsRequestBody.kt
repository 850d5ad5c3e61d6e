/*
 * Wraps a Projection as the only field of a request body.
 */
package com.galrenex.zigbee.business.api_proxy_reques

data class ProxyHttp2WsRequestBody(
    val projection: Projection
)
