package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galrenex.common.db.entity.SupportMatterSubDeviceEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the support_matter_sub_devices table, keyed for lookup and delete by
 * id; single and batch inserts use IGNORE, so a duplicate key keeps the stored
 * row.
 */
@Dao
interface SupportMatterSubDeviceDao {

    // 新增：插入单个主设备 ID
    @Insert(onConflict = OnConflictStrategy.IGNORE)// 忽略重复 ID
    suspend fun insertDeviceId(entity: SupportMatterSubDeviceEntity)

    // 新增：批量插入主设备 ID
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDeviceIds(entities: List<SupportMatterSubDeviceEntity>)

    // 删除：按主设备 ID 删除单个数据
    @Query("DELETE FROM support_matter_sub_devices WHERE id = :id")
    suspend fun deleteDeviceIdById(id: String)

    // 删除：删除所有主设备 ID 数据
    @Query("DELETE FROM support_matter_sub_devices")
    suspend fun deleteAllDeviceIds()

    // 删除：按主设备 ID 删除单个数据（实体）
     @Delete
     suspend fun deleteDeviceId(entity: SupportMatterSubDeviceEntity)

    // 查询：获取所有主设备 ID（阻塞式）
    @Query("SELECT * FROM support_matter_sub_devices")
    fun getAllDeviceIds(): List<SupportMatterSubDeviceEntity>

    // 查询：获取所有主设备 ID（Flow 流式查询）
    @Query("SELECT * FROM support_matter_sub_devices")
    fun getAllDeviceIdsFlow(): Flow<List<SupportMatterSubDeviceEntity>>

    // 查询：按主设备 ID 查询单个记录
    @Query("SELECT * FROM support_matter_sub_devices WHERE id = :id")
    suspend fun getDeviceIdById(id: String): SupportMatterSubDeviceEntity?

    // 查询：判断主设备 ID 是否已存在
    @Query("SELECT EXISTS(SELECT 1 FROM support_matter_sub_devices WHERE id = :id)")
    suspend fun isDeviceIdExists(id: String): Boolean

    // 扩展功能：批量覆盖所有数据（先删后插）
    suspend fun replaceAllDeviceIds(entities: List<SupportMatterSubDeviceEntity>) {
        // Not wrapped in @Transaction, so a failure between these two calls leaves the table
        // empty, and observers of the Flow can see the empty state before the new rows arrive.
        deleteAllDeviceIds()
        // With IGNORE, duplicates inside the list collapse to the first one inserted; an empty
        // list simply leaves the table cleared.
        insertDeviceIds(entities)
    }
}
