/*
 * Turns incoming JSON objects into typed security requests, filling in defaults for optional
 * fields and throwing IllegalArgumentException when a required field is missing.
 */
package com.galrenex.localweb.web.modules.security.protocol

import com.galrenex.common.model.SecuritySetting
import com.galrenex.localweb.web.util.intOrNull
import com.galrenex.localweb.web.util.stringOrNull
import com.google.gson.Gson

import kotlinx.serialization.json.JsonObject

/**
 * 将 JsonObject 解析为 GetSecurityHistoryRequest
 */
internal fun JsonObject.toGetSecurityHistoryRequest(): GetSecurityHistoryRequest {
    // If timeRange is absent or not an object, both times end up null.
    val timeRangeJson = this["timeRange"] as? JsonObject
    
    // Paging defaults to page 1 with 20 per page. Times are read as strings and parsed to Long, so
    // "1700000000000" becomes 1700000000000L, while text that is not a number becomes null.
    return GetSecurityHistoryRequest(
        pageNo = intOrNull("pageNo") ?: 1,
        pageSize = intOrNull("pageSize") ?: 20,
        timeRange = TimeRange(
            startTime = timeRangeJson?.stringOrNull("startTime")?.toLongOrNull(),
            endTime = timeRangeJson?.stringOrNull("endTime")?.toLongOrNull()
        )
    )
}

/**
 * 将 JsonObject 解析为 SetSecuritySettingRequest
 * 
 * @throws IllegalArgumentException 如果无效
 */
internal fun JsonObject.toSetSecuritySettingRequest(): SetSecuritySettingRequest {
    // The first matching key in the object's own key order wins, and any other keys are ignored.
    val securityKey = keys.firstOrNull { key ->
        key in setOf("securitySetting1", "securitySetting2", "securitySetting3")
    } ?: throw IllegalArgumentException("无效的安防设置键，仅支持 securitySetting1/2/3")
    
    val securitySettingJson = this[securityKey] 
        ?: throw IllegalArgumentException("安防设置数据为空")
    
    // Gson maps the element's JSON text onto SecuritySetting.
    val securitySetting = Gson().fromJson(securitySettingJson.toString(), SecuritySetting::class.java)
    return SetSecuritySettingRequest(securityKey, securitySetting)
}

/**
 * 将 JsonObject 解析为 SetSecurityRequest
 * 
 * @throws IllegalArgumentException 如果缺少 securityType
 */
internal fun JsonObject.toSetSecurityRequest(): SetSecurityRequest {
    return SetSecurityRequest(
        securityType = intOrNull("securityType")
            ?: throw IllegalArgumentException("缺少参数: securityType")
    )
}

/**
 * 将 JsonObject 解析为 PreviewSecurityAudioRequest
 * 
 * @throws IllegalArgumentException 如果缺少 buzzerAlarm
 */
internal fun JsonObject.toPreviewSecurityAudioRequest(): PreviewSecurityAudioRequest {
    // The raw JSON text of the element is stored, so a string value keeps its surrounding quotes.
    return PreviewSecurityAudioRequest(
        buzzerAlarmJson = this["buzzerAlarm"]?.toString()
            ?: throw IllegalArgumentException("缺少参数: buzzerAlarm")
    )
}
