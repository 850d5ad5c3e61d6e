/*
 * Prepares a WebRTC session from a signaling channel. It first appends a region-based STUN server
 * to mIceServerList. It then runs ICE server retrieval and WebSocket client creation concurrently
 * and checks both results. On success it stores the WebSocket client and creates the local peer
 * connection. Any failure is logged and rethrown.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.log.Logger
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

import org.webrtc.PeerConnection

private const val TAG = "WebRtcClientManager"

internal suspend fun WebRtcClientManager.startWebRtcTasks(
    channel: WebRtcModel.Channel,
    clientId: String,
): Unit = coroutineScope {
    // 添加 Kinesis Video 的 STUN 服务器，中国区域使用 .cn 域名
    val stunServer = String.format("stun:stun.kinesisvideo.%s.amazonaws.com%s:443", channel.region, if (channel.region.indexOf("cn") != -1) ".cn" else "")
    val stunIceServer = PeerConnection.IceServer.builder(stunServer).createIceServer()
    mIceServerList.add(stunIceServer)

    try {
        val deferredList = listOf(
            async { getIceServers(clientId, channel) },
            async { getWebSocketClient(clientId, channel) }
        )

        // Inside coroutineScope, a failure in either task cancels the other and surfaces here as
        // an exception.
        val results = deferredList.awaitAll()
        Logger.i(TAG, "两个任务都完成了")

        // 必须这样写，因为需要不同的返回类型：List<PeerConnection.IceServer> 和 SignalingServiceWebSocketClient
        val iceServers = results[0] as List<*>
        val websocketClient = results[1] as SignalingServiceWebSocketClient?
        if (websocketClient == null) {
            Logger.d(TAG, "长连接没有建立成功")
            throw Exception("websocket connect fail")
        }
        // The client is stored before the ICE check, so it stays set even if that check throws.
        mWebSocketClient = websocketClient
        if (iceServers.isEmpty()) {
            Logger.d(TAG, "ice 服务器获取失败")
            throw Exception("ice servers get error")
        }
        val peerConnection = getLocalPeerConnection(clientId, true)
        if (peerConnection == null) {
            Logger.d(TAG, "创建peerconnection失败")
            throw Exception("create peer connection error")
        }

    } catch (e: Exception) {
        Logger.e(TAG, "部分任务失败了: $e")
        // Rethrowing lets the caller see which step failed after it has been logged.
        throw e
    }
}
