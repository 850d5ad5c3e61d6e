package com.galrenex.websocket.config

/**
 * Match conditions plus optional UIID filters; every filter defaults to empty.
 */
data class RequestKeyRule(
    val conditions: List<KeyCondition>,          // 匹配条件
    val excludeUiids: List<Int> = emptyList(),   // 排除的 UIID
    val includeUiids: List<Int> = emptyList(),   // 仅包含的 UIID
    val uiidValueExclusions: List<UiidValueExclusion> = emptyList() // 特定UIID排除的值
)
