package com.galrenex.common.repository.message_center

/**
 * 带标题的消息列表
 */
data class MessageData(
    val title: String,
    val data: List<MessageInfo>,
)
