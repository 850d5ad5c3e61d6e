/*
 * Room data-access interface for the related_devices table, whose id is a text key. Lists come
 * newest id first, by string order, either as a Flow that re-emits on change or as a plain
 * blocking list. Single-row lookups and an existence check go by id. Writes replace on conflict,
 * and replaceAllRelatedDevices swaps the whole table inside one transaction.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.galrenex.common.db.entity.RelatedDeviceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RelatedDeviceDao {
    
    @Query("SELECT * FROM related_devices ORDER BY id DESC")
    fun getAllRelatedDevicesFlow(): Flow<List<RelatedDeviceEntity>>
    
    /**
     * This is neither suspend nor Flow, so it runs on the calling thread, and Room rejects it on
     * the main thread unless the database allows that.
     */
    @Query("SELECT * FROM related_devices ORDER BY id DESC")
    fun getAllRelatedDevices(): List<RelatedDeviceEntity>

    // 排除zb开头的id
    @Query("SELECT * FROM related_devices WHERE id NOT LIKE 'ZB_%' ORDER BY id DESC")
    fun getNonZigbeeRelatedDevicesFlow(): Flow<List<RelatedDeviceEntity>>
    
    /**
     * An absent id returns null.
     */
    @Query("SELECT * FROM related_devices WHERE id = :id LIMIT 1")
    suspend fun getRelatedDeviceById(id: String): RelatedDeviceEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRelatedDevice(entity: RelatedDeviceEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRelatedDevices(entities: List<RelatedDeviceEntity>)

    @Delete
    suspend fun deleteRelatedDevice(entity: RelatedDeviceEntity)

    @Query("DELETE FROM related_devices WHERE id = :id")
    suspend fun deleteRelatedDeviceById(id: String)

    @Query("DELETE FROM related_devices")
    suspend fun deleteAllRelatedDevices()

    @Transaction
    suspend fun replaceAllRelatedDevices(devices: List<RelatedDeviceEntity>) {
        // Deleting first and inserting after, in one transaction, leaves exactly the given list.
        // An empty list empties the table, and if the insert fails the delete is rolled back and
        // the old rows remain.
        deleteAllRelatedDevices()
        insertRelatedDevices(devices)
    }

   /**
     * 只要存在任意一条记录即返回 true 功能是判断特定设备ID是否关联过设备
     */
   @Query("SELECT EXISTS(SELECT 1 FROM related_devices WHERE id = :id)")
    fun isDeviceIdExists( id: String): Boolean

 
}
