package com.galrenex.localweb.web.modules.security.protocol

/**
 * 时间范围
 * 
 * @property startTime 开始时间（时间戳）
 * @property endTime 结束时间（时间戳）
 */
internal data class TimeRange(
    val startTime: Long?,
    val endTime: Long?
)
