/*
 * Turns an incoming JSON message into a SetThemeRequest, rejecting themes outside the allowed set.
 * Only themes starting with "layout" carry items, read from the array under the key equal to the
 * theme name. Each item's type must be one of the allowed block types. Failed checks throw
 * IllegalArgumentException.
 */
package com.galrenex.localweb.web.modules.theme.protocol

import com.galrenex.common.model.LayoutItem
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.localweb.web.util.requireString
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

private val VALID_THEMES = setOf("classic", "classic1") + ThemeRepository.LAYOUT_THEME_NAMES

/**
 * The empty string is an accepted block type.
 */
private val VALID_BLOCK_TYPES = setOf(
    "", "weather-time", "weather", "time", "security",
    "camera", "voice-call", "message-board", "alarm", "timer",
    "websites", "navigator", "device", "scene",
)

fun JsonObject.toSetThemeRequest(): SetThemeRequest {
    val theme = requireString("theme")
    require(theme in VALID_THEMES) { "theme 不合法: $theme" }
    val layoutItems = run {
        // For example, "classic" skips item parsing and yields null layoutItems.
        if (!theme.startsWith("layout")) return@run null
        val item = this[theme]
        val arr = (item as? JsonArray) ?: throw IllegalArgumentException("缺少参数: $theme")
        val items = Gson().fromJson<List<LayoutItem>>(arr.toString(), object : TypeToken<List<LayoutItem>>() {}.type)
            ?: throw IllegalArgumentException("$theme 解析失败")
        items.forEachIndexed { index, it ->
            require(it.type in VALID_BLOCK_TYPES) { "$theme[$index] 卡片类型不合法: ${it.type}" }
        }
        items
    }
    return SetThemeRequest(theme, layoutItems)
}
