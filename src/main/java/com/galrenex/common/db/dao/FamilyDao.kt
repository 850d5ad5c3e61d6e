/*
 * Room access to families, covering plain reads, insert-if-absent, replacing updates, deletes, and
 * upserts built from a read followed by an insert or an update. The upserts run in transactions,
 * so the existence check and the write see the same state, and a batch upsert commits either all
 * families or none.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galrenex.common.db.entity.FamilyEntity
import com.galrenex.common.db.entity.FamilyWithRooms
import kotlinx.coroutines.flow.Flow

@Dao
interface FamilyDao {
    @Transaction
    @Query("SELECT * FROM families")
    fun getAllFamilies(): Flow<List<FamilyEntity>>

    @Transaction
    @Query("SELECT * FROM families")
    suspend fun getAllFamiliesList(): List<FamilyEntity>

    /**
     * IGNORE skips a family whose key already exists instead of failing or overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFamilyIfNotExists(family: FamilyEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFamiliesIfNotExists(families: List<FamilyEntity>)

    /**
     * REPLACE only decides what happens when the update hits a uniqueness clash; it never inserts
     * a family that has no stored row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateFamily(family: FamilyEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateFamilies(families: List<FamilyEntity>)

    @Delete
    suspend fun deleteFamily(family: FamilyEntity)

    @Delete
    suspend fun deleteFamilies(families: List<FamilyEntity>)

    @Query("DELETE FROM families WHERE id = :familyId")
    suspend fun deleteFamilyById(familyId: String)

    @Query("DELETE FROM families")
    suspend fun deleteAllFamilies()

    @Query("SELECT * FROM families WHERE id = :familyId")
    suspend fun getFamilyById(familyId: String): FamilyEntity?

    @Transaction
    @Query("SELECT * FROM families WHERE id = :familyId")
    suspend fun getFamilyWithRooms(familyId: String): FamilyWithRooms?

    @Transaction
    suspend fun upsertFamilies(families: List<FamilyEntity>) {
        families.forEach { family ->
            upsertFamily(family)
        }
    }

    @Transaction
    suspend fun upsertFamily(family: FamilyEntity) {
        // 不存在则插入，否则更新
        val existingFamily = getFamilyById(family.id)
        // The lookup has to come first because updateFamily on its own would skip a family that is
        // not yet stored.
        if (existingFamily == null) {
            insertFamilyIfNotExists(family)
        } else {
            updateFamily(family)
        }
    }
}
