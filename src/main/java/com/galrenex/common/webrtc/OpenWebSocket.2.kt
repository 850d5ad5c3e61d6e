package com.galrenex.common.webrtc

import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import java.net.URI

/**
 * Stores the client on the manager only when connecting succeeded, so a null result leaves any
 * previous client in place.
 */
private suspend fun WebRtcCompatibleClientManager.openWebSocket(
    signedUri: URI,
    clientId: String?
): SignalingServiceWebSocketClient? {
    var client = connectWebSocket(clientId, signedUri.toString())
    client?.let {
        mWebSocketClient = it
    }
    return client
}
