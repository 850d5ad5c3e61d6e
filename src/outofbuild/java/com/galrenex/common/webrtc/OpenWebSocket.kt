/*
 * Two extension helpers connect the signaling WebSocket for either manager type and store the
 * client on that manager when the connection succeeds.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import java.net.URI

private suspend fun WebRtcClientManager.openWebSocket(
    signedUri: URI,
    clientId: String,
): SignalingServiceWebSocketClient? {
    // 用 OkHttp 连接 WebSocket，等待 onOpen 回调
    val client = connectWebSocket(clientId, signedUri.toString())
    // A null client leaves any previously stored mWebSocketClient unchanged.
    if (client != null) {
        mWebSocketClient = client
    }
    return client
}

private suspend fun WebRtcCompatibleClientManager.openWebSocket(
    signedUri: URI,
    clientId: String?
): SignalingServiceWebSocketClient? {
    // Here clientId may be null, and the signed URI is passed in its string form.
    var client = connectWebSocket(clientId, signedUri.toString())
    client?.let {
        mWebSocketClient = it
    }
    return client
}
