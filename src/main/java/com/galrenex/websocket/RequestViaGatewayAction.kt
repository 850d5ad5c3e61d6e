/*
 * Wraps a GatewayApiInfo in a request map and hands it to service.sendGatewayMessage with the same
 * timeout. The caller then gets the gateway's JSON reply back.
 */
package com.galrenex.websocket

import com.galrenex.common.service_manager.GatewayApiInfo
import org.json.JSONObject

internal class RequestViaGatewayAction(
    private val timeoutMs: Int,
    private val apiInfo: GatewayApiInfo,
    private val service: WebSocketService) {

    suspend operator fun invoke(
    ): JSONObject {
        // Only zero is rejected, with IllegalArgumentException. A negative value passes this
        // check.
        require(timeoutMs != 0) { "timeoutMs 不能为 0" }
        val base = mutableMapOf<String, Any>().apply {
            put("action", "request")
            put("apiInfo", mutableMapOf<String, Any>().apply {
                put("uri", apiInfo.uri)
                put("method", apiInfo.method)
                apiInfo.body?.let { put("body", it) }
                // With map addition, caller headers replace default headers that share a key.
                put("headers", WebSocketService.DEFAULT_GATEWAY_HEADERS + apiInfo.headers.orEmpty())
            })
            // 8000 is left out of the message. A value of 5000 adds "timeout": 5000.
            if (timeoutMs != 8000) put("timeout", timeoutMs)
        }
        return service.sendGatewayMessage(base,timeoutMs)
    }
}
