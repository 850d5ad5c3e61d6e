package com.galrenex.common.repository.thermostat_system

import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferences
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.db.entity.ThermostatRoomWithSchedules
import com.galrenex.common.db.entity.ThermostatRoomWithSystem
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity

import kotlinx.coroutines.flow.Flow

/**
 * Room-level storage access for thermostat systems; observe* methods return Flows that re-emit on
 * change, get* methods return a one-off snapshot.
 */
interface ThermostatRoomRepository {

    // ===================== 主要查询接口 =====================

    /**
     * 观察房间列表
     * @param systemId 系统ID
     */
    fun observeThermostatRoomsBySystemId(systemId: String): Flow<List<ThermostatRoomEntity>>

    /**
     * 普通数组方法（获取房间列表）
     * @param systemId 系统ID
     */
    suspend fun getThermostatRoomsBySystemId(systemId: String): List<ThermostatRoomEntity>

    /**
     * 观察房间详情
     * @param roomId 房间ID
     */
    fun observeThermostatRoom(roomId: String): Flow<ThermostatRoomEntity?>

    /**
     * 普通数组方法（获取房间详情）
     * @param roomId 房间ID
     */
    suspend fun getThermostatRoomById(roomId: String): ThermostatRoomEntity?

    /**
     * 观察房间模板
     * @param roomId 房间ID
     */
    fun observeThermostatRoomSchedules(roomId: String): Flow<List<ThermostatScheduleEntity>>

    /**
     * 普通数组方法（获取房间模板）
     * @param roomId 房间ID
     */
    suspend fun getThermostatSchedulesByRoomId(roomId: String): List<ThermostatScheduleEntity>

    suspend fun getThermostatScheduleById(scheduleId: String): ThermostatScheduleEntity?

    /**
     * 观察房间预设
     * @param roomId 房间ID
     */
    fun observeThermostatRoomPreferences(roomId: String): Flow<List<ThermostatPreferenceEntity>>

    /**
     * 普通数组方法（获取房间预设）
     * @param roomId 房间ID
     */
    suspend fun getThermostatPreferencesByRoomId(roomId: String): List<ThermostatPreferenceEntity>

    suspend fun getThermostatPreferenceById(preferenceId: String): ThermostatPreferenceEntity?

    /**
     * 获取房间和对应系统的关联信息
     * @param roomId 房间ID
     */
    suspend fun getRoomWithSystem(roomId: String): ThermostatRoomWithSystem?

    /**
     * 观察房间和对应系统的关联信息
     * @param roomId 房间ID
     */
    fun observeRoomWithSystem(roomId: String): Flow<ThermostatRoomWithSystem?>

    // ===================== JOIN 查询接口 =====================

    /**
     * 获取房间和模板
     * @param roomId 房间ID
     */
    suspend fun getThermostatRoomWithSchedules(roomId: String): ThermostatRoomWithSchedules?

    /**
     * 获取房间和预设
     * @param roomId 房间ID
     */
    suspend fun getThermostatRoomWithPreferences(roomId: String): ThermostatRoomWithPreferences?

    /**
     * 获取房间、模板和预设
     * @param roomId 房间ID
     */
    suspend fun getThermostatRoomWithPreferencesAndSchedules(roomId: String): ThermostatRoomWithPreferencesAndSchedules?

    // ===================== 状态更新接口 =====================

    /**
     * 更新整个房间
     * @param roomEntity 房间实体
     */
    suspend fun updateThermostatRoom(roomEntity: ThermostatRoomEntity)

    /**
     * 插入房间
     * @param roomEntity 房间实体
     */
    suspend fun insertThermostatRoom(roomEntity: ThermostatRoomEntity)

    /**
     * 更新单个预设
     * @param preference 预设实体
     */
    suspend fun updateThermostatPreference(preference: ThermostatPreferenceEntity)

    /**
     * 批量更新多个预设
     * @param preferences 预设实体列表
     */
    suspend fun updateThermostatPreferences(preferences: List<ThermostatPreferenceEntity>)

    /**
     * 更新单个模板
     * @param schedule 模板实体
     */
    suspend fun updateThermostatSchedule(schedule: ThermostatScheduleEntity)

    /**
     * 批量更新多个模板
     * @param schedules 模板实体列表
     */
    suspend fun updateThermostatSchedules(schedules: List<ThermostatScheduleEntity>)

    // ===================== 删除接口 =====================

    /**
     * 删除房间
     * @param roomId 房间ID
     */
    suspend fun deleteThermostatRoomById(roomId: String)

    /**
     * 删除模板
     * @param scheduleId 模板ID
     */
    suspend fun deleteThermostatScheduleById(scheduleId: String)

    /**
     * 删除预设
     * @param preferenceId 预设ID
     */
    suspend fun deleteThermostatPreferenceById(preferenceId: String)

    /**
     * 删除房间的所有预设
     * @param roomId 房间ID
     */
    suspend fun deleteThermostatPreferencesByRoomId(roomId: String)

    /**
     * 删除房间的所有模板
     * @param roomId 房间ID
     */
    suspend fun deleteThermostatSchedulesByRoomId(roomId: String)

    // ===================== 系统级接口 =====================

    /**
     * 获取系统
     * @param systemId 系统ID
     */
    suspend fun getThermostatSystemById(systemId: String): ThermostatSystemEntity?

    /**
     * 删除所有系统
     */
    suspend fun deleteAllThermostatSystems()

    /**
     * 获取所有房间
     */
    suspend fun getAllThermostatRooms(): List<ThermostatRoomEntity>

    // ===================== 事务操作接口 =====================

    /**
     * 同时更新房间的模板和预设
     * @param roomId 房间ID
     * @param preferences 预设列表
     * @param schedules 模板列表
     */
    suspend fun replaceThermostatSchedulesAndPreferences(
        roomId: String,
        preferences: List<ThermostatPreferenceEntity>,
        schedules: List<ThermostatScheduleEntity>
    )

}
