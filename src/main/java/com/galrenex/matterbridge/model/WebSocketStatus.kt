/*
 * Four WebSocket connection states; declaration order fixes each constant's ordinal and its
 * comparison order.
 */
package com.galrenex.matterbridge.model

enum class WebSocketStatus {
    CONNECTING,
    AUTHORIZING,
    CONNECTED,
    ERROR
}
