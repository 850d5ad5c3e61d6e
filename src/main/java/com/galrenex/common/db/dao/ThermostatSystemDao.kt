/*
 * Manages thermostat system rows in thermostat_systems, with one-shot and Flow queries for single
 * systems, all systems, and systems together with their rooms. Relation queries carry @Transaction
 * so that the system row and its rooms are read together. Display order lives in sortOrder, and
 * updateSortOrders rewrites it from a list of ids inside one transaction.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.db.entity.ThermostatSystemWithRooms
import kotlinx.coroutines.flow.Flow

@Dao
interface ThermostatSystemDao {
    // 插入单个系统
    @Insert
    suspend fun insertSystem(system: ThermostatSystemEntity)

    // 更新单个系统
    @Update
    suspend fun updateSystem(system: ThermostatSystemEntity)

    // 查询所有系统
    @Query("SELECT * FROM thermostat_systems")
    suspend fun getAllSystems(): List<ThermostatSystemEntity>

    // 根据ID查询单个系统
    @Query("SELECT * FROM thermostat_systems WHERE id = :systemId")
    suspend fun getSystemById(systemId: String): ThermostatSystemEntity?

    // 定义响应式查询
    @Query("SELECT * FROM thermostat_systems WHERE id = :systemId")
    fun observeThermostatSystem(systemId: String): Flow<ThermostatSystemEntity>


    // 删除系统
    @Query("DELETE FROM thermostat_systems WHERE id = :systemId")
    suspend fun deleteSystem(systemId: String)

    // --------------- 扩展功能 ---------------
    // 批量插入系统
    @Insert
    suspend fun insertSystems(systems: List<ThermostatSystemEntity>)

    // 删除所有系统（重置数据）
    @Query("DELETE FROM thermostat_systems")
    suspend fun deleteAllSystems()

    // --------------- 关联查询 ---------------
    // 查询系统 + 关联的房间列表
    @Transaction
    @Query("SELECT * FROM thermostat_systems WHERE id = :systemId")
    suspend fun getSystemWithRooms(systemId: String): ThermostatSystemWithRooms?

    // 查询所有系统 + 关联的房间列表
    @Transaction
    @Query("SELECT * FROM thermostat_systems")
    suspend fun getAllSystemsWithRooms(): List<ThermostatSystemWithRooms>

    // 响应式查询：系统 + 关联的房间列表
    @Transaction
    @Query("SELECT * FROM thermostat_systems WHERE id = :systemId")
    fun observeThermostatSystemWithRooms(systemId: String): Flow<ThermostatSystemWithRooms>

    // 观察所有系统（响应式）
    @Query("SELECT * FROM thermostat_systems")
    fun observeAllSystems(): Flow<List<ThermostatSystemEntity>>

    /**
     * A systemId with no row updates nothing.
     */
    @Query("UPDATE thermostat_systems SET sortOrder = :sortOrder WHERE id = :systemId")
    suspend fun updateSortOrder(systemId: String, sortOrder: Int)

    /**
     * Gives each id its list position; for example, [b, a, c] stores b=0, a=1 and c=2. Ids not in
     * the list keep their old sortOrder and unknown ids update nothing. A repeated id ends with
     * its last index, and an empty list changes nothing.
     */
    @Transaction
    suspend fun updateSortOrders(orderedIds: List<String>) {
        orderedIds.forEachIndexed { index, id -> updateSortOrder(id, index) }
    }
}
