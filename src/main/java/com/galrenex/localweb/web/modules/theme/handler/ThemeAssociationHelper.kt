package com.galrenex.localweb.web.modules.theme.handler

import android.content.Context
import android.util.Log
import com.galrenex.common.api.NsproRelationRequest
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.model.LayoutItem
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.ewelink.protocol.fetchEwelinkDevicesCached
import kotlinx.coroutines.flow.first

/**
 * 提取 layout 中 device / scene 条目的 ID 集合
 */
fun List<LayoutItem>.toDeviceSceneIds(): Set<String> =
    this
        .filter { it.type == "device" || it.type == "scene" }
        .mapNotNull { it.payload?.id }
        .toSet()

/**
 * 将 layout 项（device / scene）逐一与本 App 已持久化的对应列表比对，
 * 对于"已在 layout 中但尚未关联到本 App"的 ID，自动上报 Nspro 关联接口；
 * 同时对于 removedIds 中的 ID，从上报列表中剔除。
 *
 * - 已关联（对应表中已存在）→ 按原顺序一并上报
 * - 未关联（layout 中出现但对应表中不存在）→ **上报关联**（追加到末尾）
 * - 已移除（在 removedIds 中）→ **从上报列表中剔除**
 *
 * @param items SAVE 通道中的 layout 条目列表
 * @param removedIds SAVE 通道中 removed 列表的 ID 数组（可为空）
 */
suspend fun associateUnlinkedLayoutItems(
    items: List<LayoutItem>,
    removedIds: List<String> = emptyList(),
) {
    Log.d("LocalWebModule", "associateUnlinkedLayoutItems: items=$items, removedIds=$removedIds")
    val context: Context = LocalWebModule.requireContext()
    // 1. 从本次 SAVE 指令的 layout 中提取所有 device ID，并去重
    val layoutDeviceIds = items
        .filter { it.type == "device" }
        .mapNotNull { it.payload?.id }
        .distinct()

    val layoutSceneIds = items
        .filter { it.type == "scene" }
        .mapNotNull { it.payload?.id }
        .distinct()
    // removedIds 转为 Set，方便快速判断
    val removedIdSet = removedIds.toSet()

    // 如果 layout 中没有任何 device 条目，且 removedIds 为空，无需上报设备
    if (layoutDeviceIds.isEmpty() && removedIdSet.isEmpty()) {
        // 仍然执行场景部分的逻辑
    } else {
        // 2. 获取本 App 已持久化的设备 ID 集合
        val localDevices = DeviceRepository.getInstance(context).getAllDevices()
        // Existing device order is kept, and new IDs are appended after it.
        val localDeviceIds = localDevices.map { it.deviceId }.toSet()

        // 3. 找出"未关联"的设备 ID（在 layout 中但不在本地数据库）
        val unlinked = layoutDeviceIds.filter { it !in localDeviceIds }
        Log.d("LocalWebModule", "associateUnlinkedLayoutItems: unlinkedDeviceIds=$unlinked")

        if (unlinked.isEmpty() && removedIdSet.isEmpty()) {
            Log.d("LocalWebModule", "无需要关联/移除的设备，跳过上报")
        } else {
            // 4. 按需缓存查询设备类型（仅当有未关联设备时才拉取 API）
            val ewelinkMap = if (unlinked.isEmpty()) {
                emptyMap()
            } else {
                // The eWeLink list is fetched only when some device is unlinked, because only new
                // IDs need a type lookup.
                fetchEwelinkDevicesCached().associateBy { it.id }
            }

            // 5. 组装完整的 relations 列表：
            //    a. 已关联（一次性拿到完整集合，对应表已存在的）→ 按原顺序
            //    b. 未关联（layout 中新增）→ 追加到末尾
            //    然后过滤掉 removedIds 中的条目
            val combined = mutableListOf<Map<String, Any?>>()
            // a. 已关联
            localDevices.forEach { d ->
                combined.add(mapOf("type" to d.type, "id" to d.deviceId, "index" to d.index))
            }
            // b. 新增
            for (id in unlinked) {
                // An ID missing from the fetched eWeLink list is reported as a plain device, not a
                // group.
                val isGroup = ewelinkMap[id]?.type == "group"
                // This index is provisional, because every entry is renumbered after the removed
                // IDs are filtered out.
                val newItem = mapOf(
                    "type" to (if (isGroup) "group" else "device") as Any,
                    "id" to id,
                    "index" to combined.size,
                )
                combined.add(newItem)
            }

            // c. 过滤掉即将移除的 ID
            val filtered = combined.filter { it["id"] !in removedIdSet }
            // d. 重新赋予连续的 index（从 0 开始，按当前顺序）
            val relations = filtered.mapIndexed { idx, item ->
                item.toMutableMap().apply { put("index", idx) }
            }

            // 6. 将最终完整列表上报一次
            try {
                // The request carries the complete relation list, not just the changes, so
                // already-linked devices must stay in it.
                HttpClient.getInstance().execute(
                    NsproRelationRequest(context, "deviceAndGroup", relations)
                )
            } catch (e: Exception) {
                // A failed device upload is only logged, so the scene upload below still runs.
                Logger.e("ThemeModule", "ThemeModule Fail: $e")
            }
        }
    }
    // —— 场景部分：同样拿到完整集合 (a) + 新增 (b) 一并上报 ——
    if (layoutSceneIds.isEmpty() && removedIdSet.isEmpty()) {
        // The same removedIds set serves both devices and scenes, so any removal forces both
        // uploads even when the layout has no item of that type.
        return
    }
    // 2. 获取本 App 已持久化的场景 ID 集合
    val localScenes = SceneRepository.getInstance(context).getAllScenes().first()
    // first() takes a single snapshot of the scene flow and does not keep observing it.
    val localSceneIds = localScenes.map { it.id }.toSet()
    // 3. 找出"未关联"的场景 ID（在 layout 中但不在本地数据库）
    val unlinked = layoutSceneIds.filter { it !in localSceneIds }
    Log.d("LocalWebModule", "associateUnlinkedLayoutItems: unlinkedSceneIds=$unlinked")
    // Skip the upload only when nothing is new and nothing is removed. Otherwise the full list is
    // sent again.
    if (unlinked.isEmpty() && removedIdSet.isEmpty()) {
        Log.d("LocalWebModule", "无需要关联/移除的场景，跳过上报")
        return
    }

    // 4. 组装完整的 relations 列表：
    //    a. 已关联（一次性拿到完整集合，对应表已存在的）→ 按原顺序
    //    b. 未关联（layout 中新增）→ 追加到末尾
    //    然后过滤掉 removedIds 中的条目
    val combined = mutableListOf<Map<String, Any?>>()
    // a. 已关联
    localScenes.forEach { s ->
        combined.add(mapOf("type" to "scene", "id" to s.id, "index" to s.index))
    }
    // b. 新增
    for (id in unlinked) {
        // This index is provisional, because the renumbering step below overwrites it.
        val newItem = mapOf(
            "type" to "scene" as Any,
            "id" to id,
            "index" to combined.size,
        )
        combined.add(newItem)
    }
    // c. 过滤掉即将移除的 ID
    val filtered = combined.filter { it["id"] !in removedIdSet }
    // d. 重新赋予连续的 index（从 0 开始，按当前顺序）
    val relations = filtered.mapIndexed { idx, item ->
        item.toMutableMap().apply { put("index", idx) }
    }
    // 5. 将最终完整列表上报一次
    try {
        HttpClient.getInstance().execute(
            NsproRelationRequest(context, "scene", relations)
        )
    } catch (e: Exception) {
        // Upload failures are logged and never rethrown to the caller.
        Logger.e("ThemeModule", "ThemeModule Fail: $e")
    }
}
