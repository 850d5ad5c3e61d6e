/*
 * Reads and writes thermostat room rows in thermostat_rooms, found by id or by the systemId they
 * belong to. Besides one-shot suspend queries, the observe methods return Flows that re-emit when
 * the table changes. updateOffRoomsTargetTemperature sets currentTargetTempC on every room of a
 * system whose currentMode is 'OFF' and returns how many rows it changed. The relation queries are
 * marked @Transaction, so the room query and the further queries Room runs to fill each result
 * type read one consistent state.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferences
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.db.entity.ThermostatRoomWithSchedules
import com.galrenex.common.db.entity.ThermostatRoomWithSystem
import kotlinx.coroutines.flow.Flow

@Dao
interface ThermostatRoomDao {
    /**
     * The default conflict strategy aborts, so inserting an id that already exists throws instead
     * of replacing the row.
     */
    @Insert
    suspend fun insertRoom(room: ThermostatRoomEntity) // 插入单个房间
    /**
     * Runs the whole list in one transaction, so one clashing id rolls back the entire batch.
     */
    @Insert
    suspend fun insertRooms(rooms: List<ThermostatRoomEntity>) // 插入多个房间
    /**
     * Matches by primary key; a room with no stored row changes nothing and raises no error.
     */
    @Update
    suspend fun updateRoom(room: ThermostatRoomEntity) // 更新房间
    @Query("SELECT * FROM thermostat_rooms")
    suspend fun getAllRooms(): List<ThermostatRoomEntity>
    @Query("SELECT * FROM thermostat_rooms WHERE systemId = :systemId")
    suspend fun getRoomsBySystemId(systemId: String): List<ThermostatRoomEntity>
    /**
     * Returns null when no room has this id.
     */
    @Query("SELECT * FROM thermostat_rooms WHERE id = :roomId")
    suspend fun getRoomById(roomId: String): ThermostatRoomEntity?

    // 定义响应式查询
    @Query("SELECT * FROM thermostat_rooms WHERE systemId = :systemId")
    fun observeRoomsBySystemId(systemId: String): Flow<List<ThermostatRoomEntity>>
    // --------------- 响应式查询---------------

    @Query("SELECT * FROM thermostat_rooms WHERE id = :roomId")
    fun observeRoom(roomId: String): Flow<ThermostatRoomEntity?>

    /**
     * Deleting an id that isn't stored is a no-op.
     */
    @Query("DELETE FROM thermostat_rooms WHERE id = :roomId")
    suspend fun deleteRoom(roomId: String)

    // --------------- 校准操作---------------
    @Query("UPDATE thermostat_rooms SET currentTargetTempC = :targetTempC WHERE systemId = :systemId AND currentMode = 'OFF'")
    suspend fun updateOffRoomsTargetTemperature(systemId: String, targetTempC: Float): Int


    // --------------- 关联查询（Room ↔ System）---------------
    // 查询房间 + 关联的系统（一对一）
    @Transaction
    @Query("SELECT * FROM thermostat_rooms WHERE id = :roomId")
    suspend fun getRoomWithSystem(roomId: String): ThermostatRoomWithSystem?

    // 响应式查询：房间 + 关联的系统（一对一）
    @Transaction
    @Query("SELECT * FROM thermostat_rooms WHERE id = :roomId")
    fun observeRoomWithSystem(roomId: String): Flow<ThermostatRoomWithSystem?>

    // --------------- 关联查询（Room ↔ Preferences）---------------
    // 查询房间 + 关联的倾向性（一对多）
    @Transaction
    @Query("SELECT * FROM thermostat_rooms WHERE id = :roomId")
    suspend fun getRoomWithPreferences(roomId: String): ThermostatRoomWithPreferences?

    // --------------- 关联查询（Room ↔ Schedules）---------------
    // 查询房间 + 关联的调度（一对多）
    @Transaction
    @Query("SELECT * FROM thermostat_rooms WHERE id = :roomId")
    suspend fun getRoomWithSchedules(roomId: String): ThermostatRoomWithSchedules?

    // --------------- 关联查询（Room + Preferences + Schedules）---------------
    // 查询房间 + 关联的倾向性 + 调度（两对多）
    @Transaction
    @Query("SELECT * FROM thermostat_rooms WHERE id = :roomId")
    suspend fun getRoomWithSchedulesAndPreferences(roomId: String): ThermostatRoomWithPreferencesAndSchedules?

    @Transaction
    @Query("SELECT * FROM thermostat_rooms WHERE systemId = :systemId")
    suspend fun getRoomsWithSchedulesAndPreferencesBySystemId(systemId: String): List<ThermostatRoomWithPreferencesAndSchedules>

    /**
     * Loads every room with both relations in one transaction, so its cost grows with the number
     * of rooms and their children.
     */
    @Transaction
    @Query("SELECT * FROM thermostat_rooms")
    suspend fun getAllRoomsWithSchedulesAndPreferences(): List<ThermostatRoomWithPreferencesAndSchedules>
}
