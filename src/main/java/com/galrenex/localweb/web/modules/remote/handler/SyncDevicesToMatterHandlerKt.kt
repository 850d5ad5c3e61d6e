/*
 * Builds the websocket response for the sync-to-Matter action from the failed entries, choosing
 * error 500 with those entries or error 0 with no data.
 */
@file:JvmName("SyncDevicesToMatterHandlerKt")

package com.galrenex.localweb.web.modules.remote.handler

import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.modules.remote.RemoteActions
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * 构建同步设备到Matter的响应结果
 */
fun buildSyncDevicesToMatterResult(
    failedSerialList: List<String>
): WsHandleResult {
    // For example, ["a","b"] gives error 500 with data {"failedIds":["a","b"]}, and an empty list
    // gives error 0.
    return if (failedSerialList.isNotEmpty()) {
        // 有失败的情况，返回错误码500和失败的 id
        val errorMessage = mapOf("failedIds" to failedSerialList)
        WsHandleResult(
            error = 500,
            data = Json.encodeToJsonElement(errorMessage).jsonObject,
            action = RemoteActions.SYNC_DEVICES_TO_MATTER_RSP
        )
    } else {
        // 成功情况，返回错误码0
        WsHandleResult(
            error = 0,
            action = RemoteActions.SYNC_DEVICES_TO_MATTER_RSP
        )
    }
}
