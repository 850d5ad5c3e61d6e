package com.galrenex.localweb.web.modules.security.protocol

/**
 * 设置安防状态请求
 * 
 * @property securityType 安防类型值
 */
internal data class SetSecurityRequest(
    val securityType: Int
)
