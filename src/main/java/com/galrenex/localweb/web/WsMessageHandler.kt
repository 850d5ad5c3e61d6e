package com.galrenex.localweb.web

/**
 * WebSocket 消息处理器接口
 *
 * 每个 action 对应一个实现类。
 */
interface WsMessageHandler {
    /** WebSocket 消息体中的 action 字段 */
    val action: String

    /**
     * 该 action 是否需要授权。
     *
     * 默认 true。
     */
    val requireAuth: Boolean
        get() = true

    /**
     * 处理消息并返回结果
     */
    suspend fun handle(context: WsMessageContext): WsHandleResult
}
