/*
 * Wraps websocket traffic as text, raw bytes, a named event with optional data, or an error paired
 * with the message that caused it.
 */
package com.galrenex.websocket.model

// 消息数据类，用于封装不同类型的WebSocket消息
sealed class WebSocketMessage {
    data class Text(val content: String) : WebSocketMessage()
    data class Binary(val data: ByteArray) : WebSocketMessage() {
        // 按内容比较字节数组
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Binary
            return data.contentEquals(other.data)
        }

        /**
         * Kept consistent with equals: equal byte contents give equal hashes, which an array's
         * default identity hash would not.
         */
        override fun hashCode(): Int = data.contentHashCode()
    }
    data class Event(val event: String, val data: Any? = null) : WebSocketMessage()
    data class Error(val originalMessage: Any, val error: Throwable) : WebSocketMessage()
}
