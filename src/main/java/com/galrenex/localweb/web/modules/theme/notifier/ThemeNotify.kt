/*
 * Builds a JSON snapshot holding the theme name and, for each layout theme, its item list minus
 * items of type "login", then pushes it over WebSocket under the THEME_NOTIFY action. The
 * one-argument overload reads the stored theme and its layout and passes them to the
 * three-argument overload. Both return Unit on success and log any exception and return null.
 */
package com.galrenex.localweb.web.modules.theme.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.model.LayoutItem
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.theme.ThemeActions
import com.google.gson.Gson
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun themeNotify(theme: String?, layoutItems: List<LayoutItem>?, sessionId: String? = null): Unit? {
    val tag = "ThemeModule"
    return try {
        val data = buildJsonObject {
            put("theme", theme)
            for (layoutName in ThemeRepository.LAYOUT_THEME_NAMES) {
                // For the named theme, the caller's items replace the stored ones, so the snapshot
                // reflects the layout being set rather than what the repository holds.
                val items = if (layoutName == theme) layoutItems else ThemeRepository.getLayoutInfo(layoutName)
                val filtered = items?.filter { it.type != "login" }
                // Layouts with no items (null) are left out of the object instead of being sent as
                // null.
                if (filtered != null) {
                    put(layoutName, Json.parseToJsonElement(Gson().toJson(filtered)))
                }
            }
        }
        WsSessionManager.notify(ThemeActions.THEME_NOTIFY, data, sessionId = sessionId)
        Unit
    } catch (e: Exception) {
        Logger.e(tag, "$tag Fail: $e")
        null
    }
}

suspend fun themeNotify(sessionId: String?): Unit? {
    val tag = "ThemeModule"
    return try {
        val theme = ThemeRepository.theme
        val layoutItems = ThemeRepository.getLayoutInfo(theme)
        themeNotify(theme, layoutItems, sessionId = sessionId)
    } catch (e: Exception) {
        Logger.e(tag, "$tag Fail: $e")
        null
    }
}
