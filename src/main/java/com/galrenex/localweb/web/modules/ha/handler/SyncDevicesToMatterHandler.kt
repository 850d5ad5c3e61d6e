/*
 * Validates a WebSocket request's entity ID list, hands the list to the sync service, and replies
 * with success or with the IDs the service reports as failed.
 */
package com.galrenex.localweb.web.modules.ha.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 处理 HA.syncDevicesToMatter（按 syncEntityIdList 同步 HA 实体到 Matter，由 SyncHAToMatterService 处理）。
 * 同步失败的实体 ID 以 failedIds 返回，错误码 500。
 */
class SyncDevicesToMatterHandler : BaseWsMessageHandler(HAActions.SYNC_DEVICES_TO_MATTER) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // A missing data object and a missing list both return 10002.
        val dataObj = context.dataObject() ?: return fail(10002)
        // A non-array value or a non-primitive element throws instead of returning 10002; an empty
        // list still reaches the service.
        val entityIds = dataObj["syncEntityIdList"]?.jsonArray
            ?.map { it.jsonPrimitive.content }
            ?: return fail(10002)
        // Checked after input parsing, so malformed input reports 10002 before 50010.
        val service = ServiceManager.syncHAToMatterService ?: return fail(50010)
        val failedIds = service.handleSyncEntitiesToMatter(entityIds)
        // For example, failures ["a","b"] produce data {"failedIds":["a","b"]}.
        return if (failedIds.isEmpty()) ok()
        else fail(500, Json.encodeToJsonElement(mapOf("failedIds" to failedIds)).jsonObject)
    }
}
