package com.galrenex.common.webrtc.signaling.okhttp

import com.galrenex.common.webrtc.signaling.SignalingListener
import com.galrenex.common.webrtc.signaling.model.Message
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

/**
 * Opens the signaling websocket at the signed uri on creation and sends messages on the executor.
 */
class SignalingServiceWebSocketClient(
    uri: String,
    private val signalingListener: SignalingListener,
    private val executorService: ExecutorService,
) {
    /**
     * OkHttp sends a ping every 30 seconds and fails the socket when no pong comes back, so a dead
     * link reaches onFailure.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    /**
     * Connecting starts in the constructor, and the listener's callbacks run on OkHttp's threads.
     */
    private val webSocket: WebSocket = client.newWebSocket(Request.Builder().url(uri).build(), signalingListener)

    fun sendSdpOffer(offer: Message) = send(offer)

    fun sendSdpAnswer(answer: Message) = send(answer)

    fun sendIceCandidate(candidate: Message) = send(candidate)

    private fun send(message: Message) {
        // Once disconnect has run, messages are dropped silently, because submit on a shut-down
        // executor would throw.
        if (executorService.isShutdown) return
        executorService.submit {
            // send returns false when the socket is closing or closed or its outgoing queue is
            // full; that becomes an onException call.
            if (!webSocket.send(message.toJson())) {
                signalingListener.onException(IllegalStateException("signaling socket closed"))
            }
        }
    }

    fun disconnect() {
        if (executorService.isShutdown) return
        executorService.submit {
            // 1000 is the normal-closure code. This task queues behind sends already submitted, so
            // they still go out before the close.
            webSocket.close(1000, null)
            // Also stops OkHttp's own dispatcher threads.
            client.dispatcher.executorService.shutdown()
        }
        executorService.shutdown()
    }
}
