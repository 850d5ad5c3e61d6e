package com.galrenex.common.webrtc.signaling

import com.galrenex.common.webrtc.signaling.model.Event
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Reads each text frame of the signaling socket as an Event and hands it on by its message type.
 */
abstract class SignalingListener : WebSocketListener() {

    abstract fun onSdpOffer(event: Event?)

    abstract fun onSdpAnswer(event: Event?)

    abstract fun onIceCandidate(event: Event?)

    abstract fun onError(event: Event?)

    abstract fun onException(e: Exception?)

    override fun onOpen(webSocket: WebSocket, response: Response) {}

    override fun onMessage(webSocket: WebSocket, text: String) {
        // Blank frames are dropped without reaching any callback.
        if (text.isBlank()) return
        val event = try {
            Event.fromJson(text)
        } catch (e: Exception) {
            // Text that is not valid JSON goes to onException and is not dispatched.
            onException(e)
            return
        }
        // The type matches in any case. STATUS_RESPONSE reaches onError only with a status code
        // other than "200"; an unknown type always does.
        when (event.messageType.uppercase()) {
            "SDP_OFFER" -> onSdpOffer(event)
            "SDP_ANSWER" -> onSdpAnswer(event)
            "ICE_CANDIDATE" -> onIceCandidate(event)
            "STATUS_RESPONSE" -> if (event.statusCode != null && event.statusCode != "200") onError(event)
            else -> onError(event)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // Throwables that are not Exceptions are wrapped so onException always gets an Exception.
        onException(t as? Exception ?: Exception(t))
    }
}
