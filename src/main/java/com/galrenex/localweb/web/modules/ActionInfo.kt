package com.galrenex.localweb.web.modules

import com.galrenex.localweb.web.WsMessageHandler

/**
 * Action 信息
 */
data class ActionInfo(
    val type: ActionType,
    val action: String,
    val handler: WsMessageHandler
)
