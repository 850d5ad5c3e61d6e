package com.galrenex.localweb.web.modules.sys.protocol

/**
 * - password：新密码
 * - oldPassword：旧密码，可为 null。
 */
data class SetPasswordRequest(
    val password: String,
    val oldPassword: String?,
)
