package com.galrenex.localweb.web.modules.theme.protocol

import com.galrenex.common.model.LayoutItem

/**
 * 设置主题的请求。
 */
data class SetThemeRequest(
    val theme: String,
    val layoutItems: List<LayoutItem>?
)
