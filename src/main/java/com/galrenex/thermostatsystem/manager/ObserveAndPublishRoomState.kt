/*
 * Watches one room's type and runtime status and republishes the room state whenever either one
 * changes, until the calling coroutine stops. combine waits until both flows have emitted once
 * before the first publish. collectLatest cancels a publish still running when a newer pair
 * arrives.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log

import com.galrenex.common.log.Logger

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 监听并发布房间状态
 * 使用 combine 合并房间类型流和房间状态流，任何一个变化都会触发发布
 */
internal suspend fun ThermostatSystemConfigSyncManager.observeAndPublishRoomStateJob(systemId: String, roomId: String) {
    try {
        Log.i("ThermostatSystemConfigSyncManager", "开始监听房间状态：systemId: $systemId, roomId: $roomId")
        
        // 1. 房间类型流：从数据库观察，去重避免同一类型重复触发
        val roomFlow = roomRepository.observeThermostatRoom(roomId)
        // Each room row, including null, is turned into its type, so a missing room yields a null
        // type.
        val roomTypeFlow = RoomTypeFlow(roomFlow).distinctUntilChanged()
        
        // 2. 房间状态流
        val runtimeStatusFlow = statusManager.observeRoomRuntimeStatus(roomId)
        
        // 3. 合并两个流：任何一个流变化都会触发 combine
        combine(
            roomTypeFlow,
            runtimeStatusFlow,
            { roomType, status -> pairRoomTypeWithStatus(roomType, status) }
        ).collectLatest { publishRoomStateFromPair(roomId, systemId, it) }
    } catch (e: Exception) {
        // Any failure ends the observation: it is logged and swallowed, so the call returns
        // normally.
        Logger.e("ThermostatSystemConfigSyncManager", "Error observing room state: ${e.message}")
        e.printStackTrace()
    }
}
