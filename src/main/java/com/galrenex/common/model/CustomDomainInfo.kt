package com.galrenex.common.model

/**
 * 自定义域相关信息
 */
data class CustomDomainInfo(
    var enable: Boolean,
    var domain: String?
)
