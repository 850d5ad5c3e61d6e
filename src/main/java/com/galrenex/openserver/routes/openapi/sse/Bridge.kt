/*
 * Serves a Server-Sent Events endpoint that admits a request only when its access_token query
 * parameter passes verifyToken. An accepted request gets a no-cache, keep-alive, any-origin event
 * stream. Its writer is wrapped in an SSEClient and registered with SSEManager under the token.
 * The stream then writes a retry line followed by endless heartbeats, and the client is
 * deregistered when the stream ends.
 */
package com.galrenex.openserver.routes.openapi.sse

import android.util.Log
import com.galrenex.openserver.SSEClient
import com.galrenex.openserver.SSEManager
import com.galrenex.openserver.TAG
import com.galrenex.openserver.verifyToken
import io.ktor.http.CacheControl
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.cacheControl
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.response.respondTextWriter
import io.ktor.server.routing.RoutingCall
import kotlinx.coroutines.delay

/**
 * 验证token，只接受已签发的令牌
 */
fun isValidToken(accessToken: String): Boolean {
    return verifyToken(accessToken)
}

suspend fun handleSSEBridge(call: RoutingCall) {
    // 解析AccessToken
    val accessToken = call.request.queryParameters["access_token"]
    // Logs only whether a token was supplied, never its value.
    Log.i(TAG, "handleSSEBridge accessToken: ${if (accessToken.isNullOrBlank()) "empty" else "***"}")
    // Null or blank tokens fail before verifyToken runs, and the return keeps the SSE headers from
    // being set.
    if (accessToken == null || accessToken.isBlank() || !isValidToken(accessToken)) {
        call.respondText(
            "Invalid access token",
            status = HttpStatusCode.Unauthorized
        )
        return
    }

    // 设置SSE请求协议头
    call.response.cacheControl(CacheControl.NoCache(null))
    call.response.header("Connection", "keep-alive")
    call.response.header("Access-Control-Allow-Origin", "*")

    // 处理SSE响应
    call.respondTextWriter(
        contentType = ContentType.Text.EventStream,
    ) {
        val client = SSEClient(accessToken, this)
        SSEManager.addSSEClient(accessToken, client)
        try {
            // 发送重连间隔
            val connectData = "retry: ${SSEManager.RETRY_TIME}\n\n"
            append(connectData)
            flush()
            // The first heartbeat comes one interval after the retry line.
            delay(SSEManager.HEARTBEAT_INTERVAL)

            // 定时发送heartbeat
            while (true) {
                val heartbeatData = "data: heartbeat\n\n"
                append(heartbeatData)
                flush()
                // 更新最近活动时间
                client.lastActive.set(System.currentTimeMillis())
                delay(SSEManager.HEARTBEAT_INTERVAL)
            }
        } finally {
            // 连接关闭
            Log.i(TAG, "handleSSEBridge 连接失效")
            SSEManager.delSSEClient(accessToken)
        }
    }
}
