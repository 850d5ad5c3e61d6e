package com.galrenex.localweb.web.modules.sys.protocol

/**
 * - password：口令
 * - timeZone：时区
 * - timestamp：时间戳（字符串）
 */
data class InitBridgeRequest(
    val password: String,
    val timeZone: String,
    val timestamp: String,
)
