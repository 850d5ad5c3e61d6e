package com.galrenex.localweb.web

import kotlinx.serialization.json.JsonObject

/**
 * Handler 执行结果
 */
data class WsHandleResult(
    /** 错误码 */
    val error: Int,
    /** 业务数据 */
    val data: JsonObject? = null,
    /** action 标识 */
    val action: String
)
