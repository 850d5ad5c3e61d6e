/*
 * Inserts, reads and deletes thermostat schedule rows, addressed by their own id or in bulk by
 * roomId; observeRoomSchedules streams a room's schedules as a Flow.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ThermostatScheduleDao {
    /**
     * With the default abort strategy, a duplicate id throws.
     */
    @Insert
    suspend fun insertSchedule(schedule: ThermostatScheduleEntity)
    @Insert
    suspend fun insertSchedules(schedules: List<ThermostatScheduleEntity>)
    // 添加响应式查询
    @Query("SELECT * FROM thermostat_schedules WHERE roomId = :roomId")
    fun observeRoomSchedules(roomId: String): Flow<List<ThermostatScheduleEntity>>


    @Query("SELECT * FROM thermostat_schedules WHERE id = :scheduleId")
    suspend fun getScheduleById(scheduleId: String): ThermostatScheduleEntity?

    @Query("SELECT * FROM thermostat_schedules WHERE roomId = :roomId")
    suspend fun getSchedulesByRoomId(roomId: String): List<ThermostatScheduleEntity>


    @Query("DELETE FROM thermostat_schedules WHERE id = :scheduleId")
    suspend fun deleteSchedule(scheduleId: String)

    /**
     * Removes every schedule of the room in one statement; a room with none is left unchanged.
     */
    @Query("DELETE FROM thermostat_schedules WHERE roomId = :roomId")
    suspend fun deleteSchedulesByRoomId(roomId: String)
}
