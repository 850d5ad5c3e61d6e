/*
 * The template 2 body: the target uri, the HTTP method and an optional JSON body.
 */
package com.galrenex.zigbee.business.api_proxy_reques

import com.google.gson.JsonObject

data class ProxyHttp2WsRequestTemplate(
    val uri: String,
    val method: String,
    val body: JsonObject?
) : ProxyRequestTemplate()
