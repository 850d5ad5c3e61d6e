package com.galrenex.common.webrtc

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.webrtc.signaling.SignalingListener
import com.galrenex.common.webrtc.signaling.model.Event
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import okhttp3.Response
import okhttp3.WebSocket

/**
 * Bridges signaling callbacks to a coroutine: onOpen resolves the connect continuation, errors
 * reject it if still pending.
 */
class WebSocketSignalingListener(
    private val continuation: CancellableContinuation<SignalingServiceWebSocketClient?>,
    private val client: Ref.ObjectRef<SignalingServiceWebSocketClient?>,
    private val manager: WebRtcCompatibleClientManager,
    private val clientId: String
) : SignalingListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Logger.d("WebRtcCompatibleClientManager", "kvs websocket is opened")
        // Resumes with whatever the ref holds at open time, so the caller must assign
        // client.element before the socket can open.
        continuation.resume(client.element)
    }

    override fun onSdpOffer(event: Event?) {
        Logger.d("WebRtcCompatibleClientManager", "Received SDP Offer: Setting Remote Description ")
    }

    override fun onSdpAnswer(event: Event?) {
        Logger.d("WebRtcCompatibleClientManager", "SDP answer received from signaling event=$event")
        // A null answer is dropped without failing the connection.
        if (null == event) {
            Log.d("WebRtcCompatibleClientManager", "SDP answer event is null")
            return
        }

        val sdp = Event.parseSdpEvent(event)
        manager.receiveAnswer(clientId, sdp)
    }

    override fun onIceCandidate(event: Event?) {
        Logger.d("WebRtcCompatibleClientManager", "Received ICE candidate from remote")
        val iceCandidate = Event.parseIceCandidate(event)
        if (iceCandidate != null) {
            // Candidates arriving before the peer connection exists are discarded, not queued.
            if (manager.mLocalPeerConnection != null) {
                manager.mLocalPeerConnection?.addIceCandidate(iceCandidate)
            } else {
                Log.d("WebRtcCompatibleClientManager", "还没有初始化peer connection")
            }
        } else {
            Log.e("WebRtcCompatibleClientManager", "Invalid ICE candidate: $event")
        }
    }

    override fun onError(event: Event?) {
        Logger.e("WebRtcCompatibleClientManager", "Received error message: $event")
        // Handle error response from signaling service
        if (!continuation.isCompleted) {
            continuation.resumeWithException(Exception("WebSocket error: $event"))
        }
    }

    override fun onException(e: Exception?) {
        Logger.e("WebRtcCompatibleClientManager", "Received onException: $e")
        if (!continuation.isCompleted) {
            // A null exception is replaced so the waiting caller always receives a throwable.
            continuation.resumeWithException(e ?: Exception("Unknown WebSocket error"))
        }
    }
}
