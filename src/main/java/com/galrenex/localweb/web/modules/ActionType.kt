package com.galrenex.localweb.web.modules

/**
 * Action 类型
 */
enum class ActionType {
    /**
     * Only REQUEST is registered by BaseWsModule; NOTIFY marks actions in the registry.
     */
    REQUEST,   // 请求->响应
    RESPONSE,  // 响应
    NOTIFY     // 通知消息
}
