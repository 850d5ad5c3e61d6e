package com.galrenex.common.repository.message_center

/**
 * 推送消息详情数据类
 */
data class NotifyInfo(
    val id: String? = null,
    val message: String,
    val trigTime: Long? = null,
    val type: NotificationType,
    val leftIconKey: String? = null,          // 图标key
    val staying: Boolean = false,
    val payload: Map<*, *>? = null            // 扩展字段
)
