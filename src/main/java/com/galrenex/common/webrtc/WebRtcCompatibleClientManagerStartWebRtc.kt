/*
 * Sets up a WebRTC session for one client on a channel. It adds a regional STUN server to the
 * manager's ICE list, then fetches ICE servers and a signaling WebSocket client at the same time.
 * After both arrive and pass their checks, it creates the local peer connection. Any failure is
 * logged and rethrown.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.log.Logger
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.webrtc.PeerConnection

internal suspend fun CoroutineScope.startWebRtcTasks(
    manager: WebRtcCompatibleClientManager,
    clientID: String,
    channel: WebRtcModel.Channel
){
    try {
        val tag="WebRtcCompatibleClientManager"
        // A region containing "cn" gets a ".cn" suffix, for example "cn-north-1" gives
        // stun:stun.kinesisvideo.cn-north-1.amazonaws.com.cn:443.
        val stunURL = String.format(
            "stun:stun.kinesisvideo.%s.amazonaws.com%s:443",
            channel.region,
            if (channel.region.indexOf("cn") != -1) ".cn" else ""
        )
        val iceServer: PeerConnection.IceServer = PeerConnection.IceServer.builder(stunURL).createIceServer()
        // The server is added to the manager's shared list before the fetch tasks start.
        manager.mIceServerList.add(iceServer)
        // 创建异步任务并等待它们完成
        val tasks = listOf(
            async { manager.getIceServers(clientID, channel) },
            async {  manager.getWebSocketClient(clientID, channel) }
        )

        val results = tasks.awaitAll()
        //两个任务都完成后才执行到这里，任意一个报错都会被下面捕获
        Logger.i(tag, "两个任务都完成了")
        // Results keep the task order, so index 0 is the ICE server list and index 1 is the socket
        // client.
        val iceServerList = results[0] as List<*>
        val socketClient = results[1] as SignalingServiceWebSocketClient?
        if(socketClient==null){
            Logger.d(tag, "长连接没有建立成功")
            throw Exception ("websocket connect fail")
        }
        if (iceServerList.isEmpty()) {
            Logger.d(tag, "ice 服务器获取失败")
            throw Exception ("ice servers get error")
        }
        //真正的初始化
        val localPeerConnection =  manager.getLocalPeerConnection(clientID,true)
        // This is reached only after a non-null socket and a non-empty ICE list.
        if(localPeerConnection==null) {
            Logger.d(tag, "创建peerconnection失败")
            throw Exception("create peer connection error")
        }
    }catch (e:Exception){
        Logger.e("WebRtcCompatibleClientManager", "部分任务失败了 $e")
        // Rethrowing after logging lets the caller's scope see the failure.
        throw e
    }
}
