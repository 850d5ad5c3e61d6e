package com.galrenex.common.webrtc

import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import java.net.URI

private suspend fun WebRtcClientManager.openWebSocket(
    signedUri: URI,
    clientId: String,
): SignalingServiceWebSocketClient? {
    // 用 OkHttp 连接 WebSocket，等待 onOpen 回调
    val client = connectWebSocket(clientId, signedUri.toString())
    // The stored client is only replaced on success, so a failed attempt keeps the previous one.
    if (client != null) {
        mWebSocketClient = client
    }
    return client
}
