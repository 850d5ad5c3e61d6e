package com.galrenex.localweb.web

import kotlinx.serialization.json.JsonObject

/**
 * Handler 调用上下文
 */
data class WsMessageContext(
    /** 会话 ID */
    val sessionId: String,
    /** 请求消息体（JSON） */
    val message: JsonObject,
    /** 消息管理器引用 */
    val manager: WsMessageManager
)
