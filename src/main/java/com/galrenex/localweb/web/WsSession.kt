/*
 * Pairs a Ktor WebSocket session with its id, a millisecond timestamp taken at construction and a
 * volatile authentication flag.
 */
package com.galrenex.localweb.web

import io.ktor.websocket.WebSocketSession

data class WsSession(
    val id: String,
    val session: WebSocketSession,
    val connectedAt: Long = System.currentTimeMillis(),
    @Volatile var isAuthenticated: Boolean = false
)
