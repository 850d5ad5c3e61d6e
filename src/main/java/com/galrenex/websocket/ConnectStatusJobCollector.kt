/*
 * Maps connection states onto two suspend callbacks: Connected runs connected, Disconnected runs
 * disconnected, and any other state is only logged.
 */
package com.galrenex.websocket

import android.util.Log
import com.galrenex.websocket.model.ConnectionState

internal class ConnectStatusJobCollector(
    private val connected: suspend () -> Unit,
    private val disconnected: suspend () -> Unit) : kotlinx.coroutines.flow.FlowCollector<ConnectionState> {
    override suspend fun emit(state: ConnectionState) {
        Log.d(WebSocketService.TAG, "WebSocket连接状态变化 111: $state")
        // The callbacks run inside emit, so the emitting flow waits for them to return before it
        // delivers the next state.
        when (state) {
            is ConnectionState.Connected -> {
                // 连接成功后的处理
                connected()
            }
            is ConnectionState.Disconnected -> {
                // 断开连接的处理
               disconnected()
            }
            else -> { /* 其他状态处理 */ }
        }
    }
}
