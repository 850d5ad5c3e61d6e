/*
 * Connects or disconnects the WebSocket service based on network and login state, acting on each
 * combined pair of the latest values.
 */
package com.galrenex.websocket

import com.galrenex.common.manager.network.NetworkMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun observeConnectionState(
    thisService: WebSocketService,
    isLoggedInFlow: Flow<Boolean>
) {
    // collectLatest cancels the handling of an older pair when a newer one arrives, so a slow
    // connect doesn't hold back a later disconnect.
    NetworkMonitor.isNetConnectedFlow
        .combine(isLoggedInFlow) { isConnected, isLoggedIn ->
            Pair(isConnected, isLoggedIn)
        }
        .collectLatest { (isConnected, isLoggedIn) ->
            when {
                isConnected && isLoggedIn -> thisService.connectIfNeeded()
                // Network loss is checked first, so when the device is both offline and logged
                // out, DISCONNECT_GATEWAY is the reason used.
                !isConnected -> thisService.disconnectIfNeeded(
                    WebSocketManager.DISCONNECT_GATEWAY,
                    "\u68c0\u6d4b\u5230\u957f\u8fde\u63a5\u65ad\u5f00\u4e86"
                )

                !isLoggedIn -> thisService.disconnectIfNeeded(
                    WebSocketManager.USER_LOGOUT,
                    "\u7528\u6237\u6ca1\u6709\u767b\u5f55"
                )
            }
        }
}
