/*
 * Room access to fabric rows keyed by compressedFabricId, mixing suspend calls, blocking calls and
 * Flows that re-emit when the table changes.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galrenex.common.db.entity.FabricEntity
import kotlinx.coroutines.flow.Flow

// Fabric DAO
@Dao
interface FabricDao {
    /**
     * REPLACE drops any row with the same key and writes this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFabric(fabric: FabricEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFabrics(fabrics: List<FabricEntity>)

    @Update
    suspend fun updateFabric(fabric: FabricEntity)

    @Delete
    suspend fun deleteFabric(fabric: FabricEntity)

    /**
     * Non-suspend, so it blocks the calling thread and must run off the main thread; it returns
     * null for an unknown id.
     */
    @Query("SELECT * FROM fabrics WHERE compressedFabricId = :compressedFabricId")
    fun getFabricById(compressedFabricId: String): FabricEntity?

    @Query("SELECT * FROM fabrics")
    fun getAllFabrics(): List<FabricEntity>

    @Query("SELECT * FROM fabrics WHERE compressedFabricId IN (:fabricIds)")
    fun getFabricsFlowByIds(fabricIds: List<String>): Flow<List<FabricEntity>>

    /**
     * Also blocking, unlike the suspend deleteAllFabrics, and an id that is not stored deletes
     * nothing.
     */
    @Query("DELETE FROM fabrics WHERE compressedFabricId = :compressedFabricId")
    fun deleteFabricById(compressedFabricId: String)

    @Query("DELETE FROM fabrics")
    suspend fun deleteAllFabrics()

    @Query("SELECT * FROM fabrics")
    fun getAllFabricsFlow(): Flow<List<FabricEntity>>

    /**
     * Emits null while no row has this id, and emits null again after that row is deleted.
     */
    @Query("SELECT * FROM fabrics WHERE compressedFabricId = :compressedFabricId")
    fun getFabricFlowById(compressedFabricId: String): Flow<FabricEntity?>

    @Query("SELECT * FROM fabrics WHERE compressedFabricId IN (:fabricIds)")
    suspend fun getFabricsByIds(fabricIds: List<String>): List<FabricEntity>
}
