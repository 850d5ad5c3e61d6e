/*
 * Reconciles the manager's per-system observers with a new list of system entities. Any cached id
 * missing from the list counts as deleted: its deletion handling is launched on the scope, its
 * three observe jobs are cancelled and removed, and its rooms are stopped. Any listed id without
 * an entry in systemObserveJobs gets all three observers started. The cache is replaced last, so
 * the deletion pass compares against the previous list.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.log.Logger
import kotlinx.coroutines.launch

private const val TAG = "ThermostatSystemConfigSyncManager"

/**
 * 系统列表变化
 */
internal suspend fun ThermostatSystemConfigSyncManager.onSystemsChanged(systems: List<ThermostatSystemEntity>) {
    Log.d(TAG, "系统列表变化: ${systems.size} 个系统")

    // 检测系统删除
    val currentSystemIds = systems.map { it.id }.toSet()
    // Set difference of old and new ids, e.g. cached {A, B} minus listed {B, C} leaves {A} to
    // delete.
    val oldSystemIds = cachedSystemsMap.keys - currentSystemIds
    for (deletedSystemId in oldSystemIds) {
        // 取消该系统的所有订阅
        val deletedSystem = cachedSystemsMap[deletedSystemId]
        if (deletedSystem != null) {
            // Launched without waiting, so it may run after the cache is replaced; it gets the
            // entity read before that happens.
            scope.launch {
                handleSystemDeletion(deletedSystemId, deletedSystem)
            }
        }
        systemObserveJobs[deletedSystemId]?.cancel()
        systemObserveJobs.remove(deletedSystemId)
        systemStateObserveJobs[deletedSystemId]?.cancel()
        systemStateObserveJobs.remove(deletedSystemId)
        systemRoomsObserveJobs[deletedSystemId]?.cancel()
        systemRoomsObserveJobs.remove(deletedSystemId)
        
        // 停止该系统下所有房间的监听
        val roomIdsInSystem = cachedRoomsMap.filterValues { it.systemId == deletedSystemId }.keys +
                              roomSystemIds.filterValues { it == deletedSystemId }.keys
        // Room ids come from the union of both room maps, so a room known to only one map is still
        // stopped, and one known to both is stopped once.
        for (roomId in roomIdsInSystem) {
            stopRoomObservation(roomId)
            Logger.i(TAG, "系统删除，停止房间监听: systemId=$deletedSystemId, roomId=$roomId")
        }
        
        Logger.i(TAG, "系统已删除，停止监听: $deletedSystemId")
    }

    // 检测系统新增
    for (system in systems) {
        // Only systemObserveJobs decides whether a system is new, so a system that already has a
        // job is not restarted.
        if (!systemObserveJobs.containsKey(system.id)) {
            Log.d(TAG, "检测到新系统，启动监听: ${system.id}")
            observeSystem(system.id)
            observeSystemState(system.id)
            observeSystemRooms(system.id)
        }
    }

    // 更新缓存
    cachedSystemsMap = systems.associateBy { it.id }
}
