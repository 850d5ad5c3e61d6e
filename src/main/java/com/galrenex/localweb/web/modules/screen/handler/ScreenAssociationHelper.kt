/*
 * Reconciles a screen's id list with the local device and scene tables and with the cloud device
 * and scene lists, then pushes updated relation lists. Ids found locally are treated as linked.
 * The rest are looked up in the cloud and, if found, appended to a copy of the current local
 * relation rows. Manually removed ids are then filtered out of both lists. A device/group request
 * and then a scene request are sent, each only when its id set changed and is non-empty. Failures
 * are logged and do not stop the other request.
 */
package com.galrenex.localweb.web.modules.screen.handler

import com.galrenex.common.api.NsproRelationRequest
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.ewelink.protocol.fetchEwelinkDevicesCached
import com.galrenex.localweb.web.modules.ewelink.protocol.fetchEwelinkScenesCached
import kotlinx.coroutines.flow.first

/**
 * Used as the error log tag and also as the prefix of the failure message, while LOG_TAG carries
 * the debug traces.
 */
private const val TAG = "ScreenModule"
private const val LOG_TAG = "LocalWebModule"

/**
 * 比对screen内所有id是否关联成功,与设备id和场景id比对
 * @param ids 一般指所有的ids
 * @param removedIds 手动删除的 id,会从关联结果中移除
 */
suspend fun associateUnlinkedScreenIds(ids: List<String>, removedIds: List<String> = emptyList()) {
    // Deduplicating keeps a repeated id from being appended twice to a relation list later on.
    val allIds = ids.distinct()
    val removedIdSet = removedIds.toSet()
    if (allIds.isEmpty() && removedIdSet.isEmpty()) return

    with(LocalWebModule.requireContext()) {
        // 步骤1: 过滤掉数据库中已有的设备 ID
        val existingDeviceIds = DeviceRepository.getInstance(this)
            .getDevicesByIds(allIds)
            .map { it.deviceId }
            .toSet()
        // List minus set keeps the order of allIds, so unlinked ids are appended in input order.
        val afterDeviceFilter = allIds - existingDeviceIds

        // 步骤2: 过滤掉数据库中已有的场景 ID
        val existingSceneIds = SceneRepository.getInstance(this)
            .getScenesByIds(allIds)
            .map { it.id }
            .toSet()
        val unlinkedIds = afterDeviceFilter - existingSceneIds
        // Returns only when nothing needs adding and nothing needs removing; removals alone still
        // continue.
        if (unlinkedIds.isEmpty() && removedIdSet.isEmpty()) {
            Logger.d(LOG_TAG, "associateUnlinkedScreenIds 所有 ids 均已关联且无需移除，跳过")
            return
        }

        // 步骤3: 到这里的 ID，既不在设备表里，也不在场景表里
        // 它们要么是云端有但本地没同步的新设备/新场景，要么是悬空的垃圾 ID
        // 调接口比对
        val cloudDevices = unlinkedIds.takeIf { it.isNotEmpty() }
            ?.let { fetchEwelinkDevicesCached().associateBy { d -> d.id } }
            ?: emptyMap()
        // Both cloud fetches are skipped when only removals remain, and the empty maps make the
        // loop below add nothing.
        val cloudScenes = unlinkedIds.takeIf { it.isNotEmpty() }
            ?.let { fetchEwelinkScenesCached().associateBy { s -> s.id } }
            ?: emptyMap()
        Logger.d(LOG_TAG, "associateUnlinkedScreenIds unlinkedIds：${unlinkedIds} cloudDevices：${cloudDevices}")
        Logger.d(LOG_TAG, "associateUnlinkedScreenIds removedIds：${removedIdSet}")
        // 3. 读现有关联行（deviceRelation/sceneRelation）
        // 当前本地关联
        val deviceRelation = DeviceRepository.getInstance(this).getAllDevices()
            .map { mapOf("type" to it.type, "id" to it.deviceId, "index" to it.index) }
        // getAllScenes yields a Flow, and first() suspends for its current snapshot.
        val sceneRelation = SceneRepository.getInstance(this).getAllScenes().first()
            .map { mapOf("type" to "scene", "id" to it.id, "index" to it.index) }

        val newDeviceRelation = deviceRelation.toMutableList()
        val newSceneRelation = sceneRelation.toMutableList()
        // 云端存在的 id 加入对应的关联列表
        unlinkedIds.forEach { id ->
            if (cloudDevices[id] != null) {
                // Cloud devices are checked before cloud scenes, so an id in both becomes a device
                // entry. New device entries always get index 0.
                newDeviceRelation.add(mapOf(
                    "type" to (if (cloudDevices[id]?.type == "group") "group" else "device"),
                    "id" to id,
                    "index" to 0
                ))
            } else if (cloudScenes.containsKey(id)) {
                // Appends at the end; with 3 scenes already listed, the new scene gets index 3.
                newSceneRelation.add(mapOf("type" to "scene", "id" to id, "index" to newSceneRelation.size))
            }
        }

        // ===== 从最终结果中移除手动删除的 id =====
        val finalDeviceRelation = newDeviceRelation.filter { it["id"] !in removedIdSet }
        val finalSceneRelation = newSceneRelation.filter { it["id"] !in removedIdSet }

        // 计算设备关联变化
        // 计算场景关联变化
        val removeUnlinked = finalDeviceRelation.mapNotNull { it["id"] as? String }.toSet() != deviceRelation.mapNotNull { it["id"] as? String }.toSet()
        val sceneRelationChanged = finalSceneRelation.mapNotNull { it["id"] as? String }.toSet() != sceneRelation.mapNotNull { it["id"] as? String }.toSet()

        // An empty final list is also skipped, so removing the last device sends no request.
        if (!removeUnlinked || finalDeviceRelation.isEmpty()) {
            Logger.d(LOG_TAG, "associateUnlinkedScreenIds deviceRelation 无变化，跳过关联接口请求")
        } else {
            try {
                val client = HttpClient.getInstance()
                val deviceRequest = NsproRelationRequest(this, "deviceAndGroup", finalDeviceRelation)
                client.execute(deviceRequest)
            } catch (e: Exception) {
                // The error is swallowed so the scene step below still runs.
                Logger.e(TAG, "$TAG Fail: $e")
            }
        }
        Logger.d(LOG_TAG, "associateUnlinkedScreenIds 场景变化 sceneRelationChanged:$sceneRelationChanged")
        Logger.d(LOG_TAG, "associateUnlinkedScreenIds 场景变化 filteredSceneRelation:$finalSceneRelation")
        // 场景变化时才调用接口
        if (!sceneRelationChanged || finalSceneRelation.isEmpty()) {
            Logger.d(LOG_TAG, "associateUnlinkedScreenIds sceneRelation 无变化，跳过关联接口请求")
            return
        }
        try {
            val client = HttpClient.getInstance()
            // 重新索引场景列表（删除操作可能导致原有 index 不连续）
            val reindexedSceneRelation = finalSceneRelation.mapIndexed { i, s -> s.toMutableMap().also { it["index"] = i } }
            val sceneRequest = NsproRelationRequest(this, "scene", reindexedSceneRelation)
            client.execute(sceneRequest)
        } catch (e: Exception) {
            Logger.e(TAG, "$TAG Fail: $e")
        }
    }
}
