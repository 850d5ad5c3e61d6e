/*
 * Stores thermostat preference rows in thermostat_preferences, read and deleted either by their
 * own id or by roomId. Plain inserts fail on a duplicate key, so callers that may meet an existing
 * id go through insertOrUpdatePreference, which reads first and then inserts or updates inside one
 * transaction. observeRoomPreferences returns a Flow that re-emits a room's list when the table
 * changes.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ThermostatPreferenceDao {

    // --------------- 单实体基础操作 ---------------
    @Insert
    suspend fun insertPreference(preference: ThermostatPreferenceEntity)

    /**
     * Matches by primary key and returns the count of rows changed, which insertOrUpdatePreference
     * expects to be 1.
     */
    @Update
    suspend fun updatePreference(preference: ThermostatPreferenceEntity): Int

    @Query("SELECT * FROM thermostat_preferences WHERE id = :preferenceId")
    suspend fun getPreferenceById(preferenceId: String): ThermostatPreferenceEntity?

    @Query("SELECT * FROM thermostat_preferences WHERE roomId = :roomId")
    suspend fun getPreferencesByRoomId(roomId: String): List<ThermostatPreferenceEntity>

    @Query("DELETE FROM thermostat_preferences WHERE id = :preferenceId")
    suspend fun deletePreference(preferenceId: String)

    @Query("DELETE FROM thermostat_preferences WHERE roomId = :roomId")
    suspend fun deletePreferencesByRoomId(roomId: String)

    // --------------- 倾向性批量操作 ---------------
    @Insert
    suspend fun insertPreferences(preferences: List<ThermostatPreferenceEntity>) // 批量插入

    @Transaction
    suspend fun insertOrUpdatePreference(preference: ThermostatPreferenceEntity): ThermostatPreferenceEntity {
        val existing = getPreferenceById(preference.id)
        if (existing == null) {
            insertPreference(preference)
            return preference
        } else {
            // Keeps the stored createdAt and takes every other field from the caller; for example,
            // a stored createdAt of 100 and an incoming 200 saves 100.
            val updated = preference.copy(createdAt = existing.createdAt)
            val rowsAffected = updatePreference(updated)
            if (rowsAffected != 1) {
                throw IllegalStateException("Preference update affected no rows")
            }
            return updated
        }
    }

    // --------------- 响应式操作 ---------------
    @Query("SELECT * FROM thermostat_preferences WHERE roomId = :roomId")
    fun observeRoomPreferences(roomId: String): Flow<List<ThermostatPreferenceEntity>>

}
