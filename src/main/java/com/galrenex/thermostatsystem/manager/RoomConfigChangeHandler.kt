/*
 * Takes one combined emission of a room, its preferences and its schedules, and passes it to the
 * sync manager to publish. A null room ends the call with a warning. A TRV room is published
 * without preferences or schedules, and any other room passes both lists through unchanged.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ThermostatRoomType

private const val TAG = "ThermostatSystemConfigSyncManager"

/**
 * 房间配置变更处理器
 * 处理由房间实体、偏好设置列表和时间表列表组合而成的变更
 */
internal class RoomConfigChangeHandler(
    private val roomId: String,
    private val manager: ThermostatSystemConfigSyncManager,
) {
    /**
     * 处理房间配置变更的组合流
     * @param combinedData 包含房间、偏好、时间表的三元组
     */
    suspend operator fun invoke(combinedData: Triple<ThermostatRoomEntity?, List<ThermostatPreferenceEntity>?, List<ThermostatScheduleEntity>?>) {
        val (room, preferences, schedules) = combinedData

        // A missing room only logs a warning and publishes nothing.
        if (room == null) {
            Logger.w(TAG, "Room $roomId not found, stopping observation")
            return
        }

        Log.d(TAG, "Room config changed: roomId=$roomId, type=${room.type}, preferences=${preferences?.size}, schedules=${schedules?.size}")

        // 发布房间配置
        // TRV 模式下 preferences 和 schedules 为 null
        val isTrvMode = room.type == ThermostatRoomType.TRV
        // Example: a TRV room with 3 preferences and 2 schedules is published with both as null,
        // while a non-TRV room sends 3 and 2.
        val publishPreferences = if (isTrvMode) null else preferences
        val publishSchedules = if (isTrvMode) null else schedules
        // The system id comes from the room entity, not from the constructor.
        manager.publishRoomConfig(room.systemId, room, publishSchedules, publishPreferences)
    }
}
