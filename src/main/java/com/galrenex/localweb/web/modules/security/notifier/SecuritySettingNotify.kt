/*
 * Sends the three security settings from SecurityRepository over WsSessionManager as one JSON
 * object under the SECURITY_SETTING_NOTIFY action. Each setting is turned into a JsonObject by
 * writing it with Gson and reading the text back with kotlinx Json.
 */
package com.galrenex.localweb.web.modules.security.notifier

import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.security.SecurityActions
import com.google.gson.Gson

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

private val gson = Gson()
private val jsonParser = Json { ignoreUnknownKeys = true }

internal suspend fun securitySettingNotify(sessionId: String? = null) {
    val data = buildJsonObject {
        // A setting the repository returns as null is left out, so the payload can lack some or
        // all of the three keys.
        SecurityRepository.getSecuritySetting1()?.let { put("securitySetting1", settingToJsonElement(it)) }
        SecurityRepository.getSecuritySetting2()?.let { put("securitySetting2", settingToJsonElement(it)) }
        SecurityRepository.getSecuritySetting3()?.let { put("securitySetting3", settingToJsonElement(it)) }
    }
    
    WsSessionManager.notify(SecurityActions.SECURITY_SETTING_NOTIFY, data, true, sessionId = sessionId)
}

/**
 * 将 SecuritySetting 转换为 JsonObject
 */
private fun settingToJsonElement(setting: SecuritySetting): JsonObject {
    // Gson writes the model to text first, because the builder needs a kotlinx JsonElement, not a
    // Gson object.
    val settingJson = gson.toJson(setting)
    val jsonElement = jsonParser.parseToJsonElement(settingJson)
    // If the parsed text is not a JSON object, an empty object is sent in its place.
    return (jsonElement as? JsonObject) ?: buildJsonObject { }
}
