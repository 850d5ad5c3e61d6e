/*
 * Registers Matter devices that are not yet stored locally with the server, then puts device ids
 * onto the default split screen. handleDeviceRelation reads each entry's "id" and drops ids that
 * DeviceRepository already resolves. It sends a SetMatterRelationRequest and returns the remaining
 * ids only when the server answers with code 0; otherwise it returns an empty list.
 * addToDefaultScreenList merges ids into "screenList1" and its sort list through
 * PannelsRepository. It stores the screen list and reports both lists over the web socket service.
 */
package com.galrenex.matterhub.devices

import android.content.Context
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterhub.MatterHubService
import com.galrenex.matterhub.requests.SetMatterRelationRequest

private const val TAG = "MatterDeviceHandle"
suspend fun handleDeviceRelation(
    context: Context,
    relation : List<Map<String, Any>>,
): List<String> {
        try {
        // 获取设备数据
        val modifiedRelation = relation.filter {
                entry ->
            DeviceRepository.getInstance(context).getDeviceById(entry["id"] as String) == null
        }
        val list = modifiedRelation.map {
            it["id"] as String
        }.toList()
        // Example: for three entries whose ids are all already stored, the list is empty, so no
        // request is sent.
        if (list.isEmpty()) {
            Logger.w(TAG,"无需要关联的设备，直接返回")
            return emptyList()
        }
            Logger.i("MATTER_HUB", "MatterDeviceHandle handleDeviceRelation relations: $relation")
        // The request body is the relation list exactly as passed in.
        val response = HttpClient.getInstance()
            .execute(
                SetMatterRelationRequest(
                    MatterHubService.applicationContext,
                    relation,
                )
            )
        // 响应为空或 code 非 0 都视为失败
        response.getOrNull()?.code.let { if (it != 0) throw IllegalStateException(
            "响应失败：$it"
        ) }
        // Reached only when the code is 0: a null response yields null inside let, which is not 0,
        // so it throws.
        return list
    }catch (e:Exception){
        // Any failure is logged and falls through to the empty return, so callers cannot tell
        // failure from "nothing new".
        Logger.e(TAG, "handleDeviceRelation Failed: $e")
    }
    return emptyList()
}

suspend fun addToDefaultScreenList(deviceIds: List<String>) {
    // Both calls take the same ids and key; their return values are the merged lists used below.
    val currentScreenList =
        PannelsRepository.addIdListToScreenList(deviceIds,"screenList1")
    val currentScreenSortList =
        PannelsRepository.addIdsToScreenSortList(deviceIds,"screenList1")

    // This map is the payload of the Update report, carrying both merged lists.
    val screenArgs = mapOf(
        "screenList1" to currentScreenList,
        "screenSortList" to currentScreenSortList
    )
    PannelsRepository.setScreenList("screenList1", currentScreenList)
    Logger.i("MATTER_HUB", "MatterDeviceHandle 新增设备后 修改 screenList 成功：$currentScreenList")
    // A null service or a null reply leaves errorCode null; that is only logged and never thrown.
    val errorCode = ServiceManager.webSocketService?.reportDeviceMessage(
        StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, screenArgs
    )?.getInt("error")
    Logger.i("MATTER_HUB", "MatterDeviceHandle 上报分屏 1 $screenArgs 结果：error=$errorCode")
}

/**
 * Single-id form that wraps the id in a one-element list.
 */
suspend fun addToDefaultScreenList(deviceId: String) {
    addToDefaultScreenList(listOf(deviceId))
}
