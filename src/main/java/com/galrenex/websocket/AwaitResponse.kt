/*
 * Suspends until the reply deferred for a request sequence completes, then returns its JSON
 * result.
 */
package com.galrenex.websocket

import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

internal suspend fun awaitResponse(
    thisService: WebSocketService,
    responseDeferred: CompletableDeferred<JSONObject>,
    seq: String
): JSONObject {
    return try {
        // Cancelling the waiting coroutine throws CancellationException, which is an Exception, so
        // that case also clears the seq entry.
        responseDeferred.await()
    } catch (e: Exception) {
        // 失败时移除挂起的请求，再把异常抛出
        thisService.pendingRequests.remove(seq)
        throw e
    }
}
