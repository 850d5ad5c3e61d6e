package com.galrenex.common.model

/**
 * 延迟警报配置
 *
 * @property enable 是否启用延迟警报
 * @property timeSet 时间设置
 */
data class DelayAlarm(
    val enable: Boolean,
    val timeSet: Int
)
