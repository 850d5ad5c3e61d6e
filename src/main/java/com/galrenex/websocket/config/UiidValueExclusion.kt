package com.galrenex.websocket.config

/**
 * Values to exclude, applied only to the given UIID.
 */
data class UiidValueExclusion(
    val uiid: Int,
    val excludeValues: List<Any> // 指定 UIID 需要排除的值
)
