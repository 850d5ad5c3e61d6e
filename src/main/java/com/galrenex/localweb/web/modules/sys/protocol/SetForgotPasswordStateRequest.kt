package com.galrenex.localweb.web.modules.sys.protocol

/**
 * - state：状态
 * - duration：时长，默认 300
 */
data class SetForgotPasswordStateRequest(
    val state: String,
    val duration: Int = 300,
)
