/*
 * Waits for the reply deferred that MessageCollector completes when a reply with this seq arrives.
 * On any exception, a timeout cancellation included, the seq is dropped from pendingRequests and
 * the error is rethrown.
 */
package com.galrenex.websocket

import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

internal class SendGatewayMessageAction(
    private val responseDeferred: CompletableDeferred<JSONObject>,
    private val service: WebSocketService,
    private val seq:String
) {
    suspend operator fun invoke(): JSONObject {
        return try {
            // 4. 直接等待响应结果
            responseDeferred.await()
        } catch (e: Exception) {
            // 超时或其他异常时清理pending映射
            service.pendingRequests.remove(seq)
            throw e
        }
    }
}
