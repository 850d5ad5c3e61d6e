/*
 * Room access to the devices table, with lookups by deviceId, uiId, parentId or Zigbee MAC and
 * Flow variants that re-emit whenever the table changes. Inserts overwrite rows that have the same
 * key. The bulk delete over the id and uiId lists removes only rows that appear in neither list,
 * which lets a caller prune devices missing from a fresh set.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galrenex.common.db.entity.DeviceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceDao {
    @Query("SELECT * FROM devices")
    suspend fun getAllDevices(): List<DeviceEntity>

    @Query("SELECT * FROM devices")
    fun getAllDevicesFlow(): Flow<List<DeviceEntity>>

    @Query("SELECT * FROM devices WHERE deviceId = :deviceId")
    suspend fun getDeviceById(deviceId: String): DeviceEntity?

    @Query("SELECT * FROM devices WHERE deviceId IN (:deviceIds)")
    suspend fun getDevicesByIds(deviceIds: List<String>): List<DeviceEntity>

    /**
     * Room expands the list into one bind argument per id, and an empty list matches no rows.
     */
    @Query("SELECT * FROM devices WHERE deviceId IN (:deviceIds)")
    fun getDevicesFlowByIds(deviceIds: List<String>): Flow<List<DeviceEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevice(device: DeviceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevices(devices: List<DeviceEntity>)

    /**
     * Matches the row by primary key, so a device that is not yet stored stays unsaved, unlike
     * with insertDevice.
     */
    @Update
    suspend fun updateDevice(device: DeviceEntity)

    @Delete
    suspend fun deleteDevice(device: DeviceEntity)

    @Query("DELETE FROM devices")
    suspend fun deleteAllDevices()

    @Query("DELETE FROM devices WHERE deviceId IN (:deviceIds)")
    suspend fun deleteDevicesById(deviceIds: List<String>)

    @Query("DELETE FROM devices WHERE deviceId = :deviceId")
    suspend fun deleteDeviceById(deviceId: String)

    /**
     * Re-emits the children of parentId whenever the devices table changes, and emits an empty
     * list once none remain.
     */
    @Query("SELECT * FROM devices WHERE parentId = :parentId")
    fun getDevicesByParentIdFlow(parentId: String): Flow<List<DeviceEntity>>

    /**
     * 获取指定设备的详情（支持响应式更新）
     */
    @Query("SELECT * FROM devices WHERE deviceId = :deviceId")
    fun getDeviceFlowById(deviceId: String): Flow<DeviceEntity?>

    /**
     * Both conditions must hold, so a non-Zigbee row that shares the MAC is never returned; if
     * several rows match, only one of them comes back.
     */
    @Query("SELECT * FROM devices WHERE zigbeeMac = :mac AND brandName = 'zigbee'")
    suspend fun getZigbeeDeviceByMac(mac: String): DeviceEntity?

    @Query("SELECT * FROM devices WHERE deviceId = :deviceId")
    fun getDeviceByIdSync(deviceId: String): DeviceEntity?

    // 删除不在给定列表中的设备
    @Query("DELETE FROM devices WHERE deviceId NOT IN (:deviceIds) AND uiId NOT IN (:uiIds)")
    suspend fun deleteDevicesExcept(deviceIds: List<String>, uiIds: List<Int>)

    @Query("SELECT * FROM devices WHERE uiId IN (:uiIds)")
    suspend fun getDevicesByUiIds(uiIds: List<Int>): List<DeviceEntity>

    /**
     * 根据 UI ID 列表获取设备详情（响应式）
     */
    @Query("SELECT * FROM devices WHERE uiId IN (:uiIds)")
    fun getDevicesFlowByUiIds(uiIds: List<Int>): Flow<List<DeviceEntity>>
}
