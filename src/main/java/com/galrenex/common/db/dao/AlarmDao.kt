/*
 * Room data access for the alarms table, with one-shot and observable reads, keyed inserts that
 * overwrite existing rows, updates, and deletes by id.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galrenex.common.db.entity.AlarmEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AlarmDao {

    @Query("SELECT * FROM alarms")
    suspend fun getAllAlarms(): List<AlarmEntity>

    /**
     * The Flow re-emits the full list whenever Room sees the alarms table change.
     */
    @Query("SELECT * FROM alarms")
    fun getAllAlarmsFlow(): Flow<List<AlarmEntity>>

    @Query("SELECT * FROM alarms WHERE id = :id")
    suspend fun getAlarm(id: String): AlarmEntity?

    @Query("SELECT COUNT(*) FROM alarms WHERE permission = 1")
    fun getEnabledAlarmsCountFlow(): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlarm(entity: AlarmEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllAlarm(entities: List<AlarmEntity>)

    /**
     * Matches the row by primary key and changes nothing when no such row exists.
     */
    @Update
    suspend fun updateAlarm(entity: AlarmEntity)

    @Query("DELETE FROM alarms WHERE id = :id")
    suspend fun deleteAlarm(id: String)
}
