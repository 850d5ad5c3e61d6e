/*
 * Turns a room's runtime status into a published room state. It loads the room by id, builds a
 * RoomStateSnapshot from five status fields, converts that snapshot with the room, and publishes
 * the result under the system id and room id. The room type in the pair is never read, so the type
 * comes from the loaded room.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType

private const val TAG = "ThermostatSystemConfigSyncManager"

internal suspend fun ThermostatSystemConfigSyncManager.publishRoomStateFromPair(roomId: String, systemId: String, runTimeStatusPair: Pair<ThermostatRoomType?, ThermostatRoomRuntimeStatus>) {
    val (_, runTimeStatus) = runTimeStatusPair

    // 查询房间配置获取 roomName 和 type
    val room = roomRepository.getThermostatRoomById(roomId)
    // If the room is not found, a warning is logged and nothing is published.
    if (room == null) {
        Logger.w(TAG, "observeAndPublishRoomState -> Room not found: $roomId")
        return
    }

    Log.d(TAG, "房间运行时状态: ${room.name}, type=${room.type}, isOn=${runTimeStatus.isOn}, status=${runTimeStatus.status}")

    // 生成房间状态快照
    val snapshot = RoomStateSnapshot(
        runTimeStatus.status,
        runTimeStatus.tempSourceOnline,
        runTimeStatus.currentTemp,
        runTimeStatus.isOn,
        runTimeStatus.trvWorkState
    )
    Log.d(TAG, "房间状态快照: ${room.name}, type=${room.type}, isOn=${snapshot.isOn}")
    // 发布（snapshot -> MQTT 转换）
    val snapshotForMqtt = convertSnapshotToMqttState(room, snapshot)
    publishRoomState(systemId, room.id, snapshotForMqtt)
    Log.d(TAG, "房间状态已发布: ${room.name}, mqttState=$snapshotForMqtt")
}
