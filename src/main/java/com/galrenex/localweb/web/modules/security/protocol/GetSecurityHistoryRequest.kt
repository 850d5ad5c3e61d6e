package com.galrenex.localweb.web.modules.security.protocol

/**
 * 获取安防历史记录请求
 * 
 * @property pageNo 当前页码，默认1
 * @property pageSize 每页数目，默认20
 * @property timeRange 时间范围过滤
 */
internal data class GetSecurityHistoryRequest(
    val pageNo: Int,
    val pageSize: Int,
    val timeRange: TimeRange
)
