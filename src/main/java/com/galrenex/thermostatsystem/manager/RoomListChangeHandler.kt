/*
 * Compares a system's current room list with the manager's cached rooms for that system. For each
 * removed room it launches deletion handling, publishes a delete config and stops observation.
 * Each room not yet observed gets its system id recorded and observation started. The system's
 * cache entries are then replaced, so the next call compares against this list.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.log.Logger
import kotlinx.coroutines.launch

private const val TAG = "ThermostatSystemConfigSyncManager"

/**
 * 系统内房间列表变化处理器
 * 检测和处理房间的创建、删除事件
 * @param systemId 系统 ID
 */
internal class RoomListChangeHandler(
    private val systemId: String,
    private val manager: ThermostatSystemConfigSyncManager,
) {
    suspend operator fun invoke(rooms: List<ThermostatRoomEntity>) {
        Log.d(TAG, "房间列表变化: systemId=$systemId, ${rooms.size} 个房间")

        val currentRoomIds = rooms.map { it.id }.toSet()
        // Only cached rooms of this system count. For example, cached {A,B} and current {B,C} give
        // deleted {A} and added {C}.
        val cachedRoomIds = manager.cachedRoomsMap.values
            .filter { it.systemId == systemId }
            .map { it.id }
            .toSet()

        // 检测删除的房间
        val deletedRoomIds = cachedRoomIds - currentRoomIds
        if (deletedRoomIds.isNotEmpty()) {
            Logger.i(TAG, "检测到删除的房间: $deletedRoomIds")
            deletedRoomIds.forEach { roomId ->
                // 获取缓存中的房间实体
                val room = manager.cachedRoomsMap[roomId]
                if (room != null) {
                    // The cached entity is read before the cache is rewritten below. Deletion runs
                    // in its own coroutine, so it may finish after the delete publish and the
                    // observation stop.
                    manager.scope.launch {
                        manager.handleRoomDeletion(roomId, room)
                    }
                }

                // 发布房间删除的 MQTT 消息
                try {
                    // A failed publish is only logged, and observation is still stopped for that
                    // room.
                    ThermostatSystemMqttConfigManager.deleteRoomConfig(systemId, roomId)
                    Logger.i(TAG, "已发布房间删除配置: roomId=$roomId")
                } catch (e: Exception) {
                    Logger.e(TAG, "发布房间删除配置失败: roomId=$roomId, ${e.message}")
                }

                // 停止对该房间的监听
                manager.stopRoomObservation(roomId)
                Log.d(TAG, "停止监听已删除房间: $roomId")
            }
        }

        // 检测新增的房间
        val addedRoomIds = currentRoomIds - cachedRoomIds
        if (addedRoomIds.isNotEmpty()) {
            Log.d(TAG, "检测到新增的房间: $addedRoomIds")
        }

        // 监听尚未监听的房间
        for (room in rooms) {
            // The observe-job map, not the added set, decides what gets observed, so a current
            // room with no job is observed again.
            if (!manager.roomObserveJobs.containsKey(room.id)) {
                manager.roomSystemIds[room.id] = systemId
                manager.observeRoom(room.id)
                manager.observeRoomState(room.id)
            }
        }

        // 更新缓存
        manager.cachedRoomsMap = manager.cachedRoomsMap.toMutableMap().apply {
            // 移除该系统已缓存的房间
            cachedRoomIds.forEach { remove(it) }
            // 写入当前房间
            rooms.forEach { room ->
                put(room.id, room)
            }
        }
    }
}
