/*
 * Watches the shared WebSocketManager connection state and sends each value through a new
 * ConnectStatusJobCollector to the connected or disconnected callback.
 */
package com.galrenex.websocket

import kotlinx.coroutines.flow.collectLatest

internal class ConnectStatusJob(
    private val connected: suspend () -> Unit,
    private val disconnected: suspend () -> Unit) {
    // 1. 监听连接状态变化

    suspend fun collect() {
        // collectLatest cancels a callback still running when a newer state arrives, so a slow
        // connected() can be cut short by Disconnected.
        WebSocketManager.connectionState.collectLatest { state ->
            ConnectStatusJobCollector(connected, disconnected).emit(state)
        }
    }
}
