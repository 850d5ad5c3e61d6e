package com.galrenex.localweb.web.modules.sys.protocol

/**
 * - code：重置码
 */
data class VerifyResetCodeRequest(
    val code: String,
)
