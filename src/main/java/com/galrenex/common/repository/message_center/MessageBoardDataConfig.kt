package com.galrenex.common.repository.message_center

/**
 * 留言板仓库数据配置类
 *
 * <p>用于存储和管理留言板的配置信息</p>
 */
data class MessageBoardDataConfig(
    var isRead: Boolean = true,
    val updateTime: String? = null
)
