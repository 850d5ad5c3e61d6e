/*
 * Bridges signaling WebSocket callbacks into a suspended connect call and into a client manager.
 * Opening the socket resumes the continuation with the client from the supplier, and an error or
 * exception before that resumes it with an exception. After opening, offers and answers are handed
 * to the manager, and ICE candidates go straight to the manager's local peer connection when it
 * exists. The two listeners follow the same flow, one for each manager type, except that the
 * compatible one ignores offers.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.log.Logger
import com.galrenex.common.webrtc.signaling.SignalingListener
import com.galrenex.common.webrtc.signaling.model.Event
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import okhttp3.WebSocket
import android.util.Log

/**
 * The client is passed as a supplier rather than a value, so it is read only when the socket
 * opens.
 */
internal class WebSocketSignalingListener (
    private val continuation: CancellableContinuation<SignalingServiceWebSocketClient>,
    private val client: () -> SignalingServiceWebSocketClient,
    private val manager: WebRtcClientManager,
    private val clientId: String,
) : SignalingListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {

        Logger.d("WebRtcClientManager", "kvs websocket is opened")
        // The supplier is invoked here, so it has to return the connected client by the time
        // onOpen fires.
        continuation.resume(client())
    }

    override fun onSdpOffer(event: Event?) {
        Logger.d("WebRtcClientManager", "Received SDP Offer: Setting Remote Description ")

        if (event == null) {
            return
        }

        val state = Event.parseOfferEvent(event)
        // Offers are keyed by the sender id taken from the event, whereas answers use this
        // listener's fixed clientId.
        manager.receiveOffer(event.senderClientId, state)
    }

    override fun onSdpAnswer(event: Event?) {
        Logger.d("WebRtcClientManager", "SDP answer received from signaling event=$event")

        if (event == null) {
            Logger.d("WebRtcClientManager", "SDP answer event is null")
            return
        }
        val sdp = Event.parseSdpEvent(event)

        manager.receiveAnswer(clientId, sdp)
    }

    override fun onIceCandidate(event: Event?) {
        Logger.d("WebRtcClientManager", "Received ICE candidate from remote")

        val message = Event.parseIceCandidate(event)

        if (message != null) {
            // Candidates that arrive before the peer connection exists are dropped, not queued.
            if (manager.mLocalPeerConnection == null) {
                Logger.d("WebRtcClientManager", "还没有初始化peer connection")
                return
            }
            manager.mLocalPeerConnection?.addIceCandidate(message)
        } else {
            Logger.e("WebRtcClientManager", "Invalid ICE candidate: $event")
        }
    }

    override fun onError(event: Event?) {

        Logger.e("WebRtcClientManager", "Received error message: $event")
        // 连接失败：未完成，回调失败
        if (!continuation.isCompleted) {
            continuation.resumeWithException(Exception("WebSocket error: $event"))
        }
    }

    override fun onException(e: Exception?) {

        Logger.e("WebRtcClientManager", "Received onException: $e")
        // 连接失败：未完成，回调失败
        if (!continuation.isCompleted) {
            // A null exception is replaced with a generic one, so the caller still receives a
            // failure.
            continuation.resumeWithException(e ?: Exception("Unknown WebSocket error"))
        }
    }

}

/**
 * This listener is public and drives WebRtcCompatibleClientManager, but otherwise mirrors the
 * internal listener.
 */
class CompatibleWebSocketSignalingListener(
    private val continuation: CancellableContinuation<SignalingServiceWebSocketClient>,
    private val client: () -> SignalingServiceWebSocketClient,
    private val manager: WebRtcCompatibleClientManager,
    private val clientId: String
) : SignalingListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Logger.d("WebRtcCompatibleClientManager", "kvs websocket is opened")
        continuation.resume(client())
    }

    override fun onSdpOffer(event: Event?) {
        // Offers are only logged, and this listener never hands them to its manager.
        Logger.d("WebRtcCompatibleClientManager", "Received SDP Offer: Setting Remote Description ")
    }

    override fun onSdpAnswer(event: Event?) {
        Logger.d("WebRtcCompatibleClientManager", "SDP answer received from signaling event=$event")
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
            // As in the internal listener, candidates that arrive before the peer connection
            // exists are dropped.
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
            continuation.resumeWithException(e ?: Exception("Unknown WebSocket error"))
        }
    }
}
