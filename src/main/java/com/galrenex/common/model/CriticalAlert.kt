package com.galrenex.common.model

/**
 * 危险警报配置
 *
 * @property contentType 内容类型
 * @property content 自定义告警内容
 */
data class CriticalAlert(
    val contentType: String,  // 内容类型
    val content: String?      // 自定义告警内容
) {
    /** 自定义内容（如果内容类型是自定义）*/
    val customContent: String?
        get() = if (contentType == "custom") content else null
}
