/*
 * Room data-access interface for the local_scene table. Flow queries filter by device, action
 * device, trigger type, timer id or timer type, list the newest rows first, and re-emit whenever
 * the table changes. Suspend methods look up, insert and delete rows by relatedId. The
 * @Transaction default methods are built from deleteByRelatedId and insert, so each batch either
 * commits whole or rolls back. insertOrReplaceScenes deletes before it inserts, which leaves one
 * row per relatedId after each step.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galrenex.common.db.entity.LocalSceneEntity
import kotlinx.coroutines.flow.Flow

/**
 * 本地场景 DAO 接口（统一管理三张表）
 */
@Dao
interface LocalSceneDao {

    // ========== 设备场景 ==========

    @Query("SELECT * FROM local_scene WHERE deviceId = :deviceId ORDER BY created_at DESC")
    fun getScenesByDeviceId(deviceId: String): Flow<List<LocalSceneEntity>>

    /**
     * The % on both sides matches substrings, so id "12" also matches a row whose actionDeviceId
     * holds "123". Any _ or % inside deviceId acts as a wildcard.
     */
    @Query("SELECT * FROM local_scene WHERE actionDeviceId LIKE '%' || :deviceId || '%' ORDER BY created_at DESC")
    fun getScenesByActionDeviceId(deviceId: String): Flow<List<LocalSceneEntity>>

    /**
     * Reads local_scene only, newest row first (the table has no created_at column).
     */
    @Query("SELECT * FROM local_scene ORDER BY rowid DESC")
    fun getAllScenes(): Flow<List<LocalSceneEntity>>

    // ========== 智能场景 ==========

    @Query("SELECT * FROM local_scene WHERE triggerType = :triggerType ORDER BY created_at DESC")
    fun getScenesByTriggerType(triggerType: String): Flow<List<LocalSceneEntity>>

    // ========== 定时场景 ==========

    @Query("SELECT * FROM local_scene WHERE timerId = :timerId ORDER BY created_at DESC")
    fun getScenesByTimerId(timerId: String): Flow<List<LocalSceneEntity>>

    /**
     * Like the other filtered Flows, this one sorts by created_at descending and emits a freshly
     * sorted list after each change.
     */
    @Query("SELECT * FROM local_scene WHERE timerType = :timerType ORDER BY created_at DESC")
    fun getScenesByTimerType(timerType: String): Flow<List<LocalSceneEntity>>

    // ========== 通用方法 ==========

    /**
     * 通过 relatedId 查询场景
     */
    @Query("SELECT * FROM local_scene WHERE relatedId = :relatedId LIMIT 1")
    suspend fun getSceneByRelatedId(relatedId: String): LocalSceneEntity?

    /**
     * 通过 relatedId 删除设备场景
     */
    @Query("DELETE FROM local_scene WHERE relatedId = :relatedId")
    suspend fun deleteByRelatedId(relatedId: String)

    /**
     * 通过 relatedId 包含某字串 删除智能场景
     */
    @Query("DELETE FROM local_scene WHERE relatedId LIKE '%' || :containStr || '%' ")
    suspend fun deleteScenesByRelatedIdContains(containStr: String)

    /**
     * 插入场景
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(scene: LocalSceneEntity): Long

    /**
     * [云侧更新]是否有更新  存在 则直接覆盖，不存在则直接新增
     */
    @Transaction
    suspend fun insertOrReplaceScenes(scenes: List<LocalSceneEntity>) {
        // Each scene first removes every stored row with its relatedId and then inserts itself. If
        // the list holds two scenes with the same relatedId, the later one wins and a single row
        // remains.
        scenes.forEach { scene ->
            deleteByRelatedId(scene.relatedId)
            // insert uses REPLACE, so a clash on the table's primary key overwrites that row
            // instead of failing the transaction.
            insert(scene)
        }
    }

    /**
     * 通过 relatedId 删除场景
     */
    @Transaction
    suspend fun deleteScenesByRelatedIds(relatedIds: List<String>) {
        // Ids with no matching row are skipped without error, and an empty list commits an empty
        // transaction.
        relatedIds.forEach { relatedId ->
            deleteByRelatedId(relatedId)
        }
    }

    /**
     * 通过 relatedId 删除场景
     */
    @Transaction
    suspend fun deleteScenes(scenes: List<LocalSceneEntity>) {
        // Only the relatedId of each entity is used, so every row sharing that relatedId is
        // removed, unlike delete(), which matches on the primary key.
        scenes.forEach { scene ->
            deleteByRelatedId(scene.relatedId)
        }
    }

    /**
     * 插入场景
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(scenes: List<LocalSceneEntity>)

    /**
     * 更新场景
     */
    @Update
    suspend fun update(scene: LocalSceneEntity)

    /**
     * 删除场景
     */
    @Delete
    suspend fun delete(scene: LocalSceneEntity)

    /**
     * 清空全部
     */
    @Query("DELETE FROM local_scene")
    suspend fun deleteAll()
}
