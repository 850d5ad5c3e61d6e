package com.galrenex.localweb.web.modules.sys.protocol

// 各接口的 request body（强类型）

/**
 * - credentialType：凭证类型
 * - credentialText：以 credentialType 的值作为 JSON 字段名读取到的凭证内容
 */
data class LoginRequest(
    val credentialType: String,
    val credentialText: String,
)
