package com.galrenex.localweb.web.modules.security.protocol

import com.galrenex.common.model.SecuritySetting

/**
 * 设置安防设置请求
 * 
 * @property securityKey 安防设置键名（securitySetting1/2/3）
 * @property securitySetting 安防设置数据
 */
internal data class SetSecuritySettingRequest(
    val securityKey: String,
    val securitySetting: SecuritySetting
)
