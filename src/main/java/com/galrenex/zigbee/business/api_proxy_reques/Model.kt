/*
 * A shared Gson with APIProxyRequestDeserializer registered. srializationAPIProxyRequestPayload
 * parses JSON text with it and yields null for unsupported templates.
 */
package com.galrenex.zigbee.business.api_proxy_reques

import com.google.gson.GsonBuilder

private val gson = GsonBuilder()
    .registerTypeAdapter(
        APIProxyRequestPayload::class.java,
        APIProxyRequestDeserializer()
    )
    .create()

fun srializationAPIProxyRequestPayload(payload: String): APIProxyRequestPayload? {
    return gson.fromJson(payload, APIProxyRequestPayload::class.java)
}
