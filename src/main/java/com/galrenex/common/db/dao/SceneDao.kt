/*
 * Room data-access interface for the scenes table, where rows are looked up by id. Each read comes
 * as a one-shot suspend call or as a Flow that re-emits when the table changes. Inserts replace a
 * conflicting row, while update and delete by entity match on the primary key.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galrenex.common.db.entity.SceneEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SceneDao {

    @Query("SELECT * FROM scenes")
    fun getAllScenes(): Flow<List<SceneEntity>>

    /**
     * Ids with no stored row are absent from the result, so the list can be shorter than ids and
     * need not follow their order.
     */
    @Query("SELECT * FROM scenes WHERE id IN (:ids)")
    suspend fun getScenesByIds(ids: List<String>): List<SceneEntity>

    @Query("SELECT * FROM scenes WHERE id IN (:ids)")
    fun getScenesFlowByIds(ids: List<String>): Flow<List<SceneEntity>>

    @Query("SELECT * FROM scenes WHERE id = :id LIMIT 1")
    suspend fun getSceneById(id: String): SceneEntity?

    @Query("SELECT * FROM scenes WHERE id = :id LIMIT 1")
    fun getSceneFlowById(id: String): Flow<SceneEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScene(scene: SceneEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScenes(scenes: List<SceneEntity>)

    @Update
    suspend fun updateScene(scene: SceneEntity)

    @Delete
    suspend fun deleteScene(scene: SceneEntity)

    @Query("DELETE FROM scenes WHERE id = :id")
    suspend fun deleteSceneById(id: String)

    @Query("DELETE FROM scenes")
    suspend fun deleteAllScenes()
}
