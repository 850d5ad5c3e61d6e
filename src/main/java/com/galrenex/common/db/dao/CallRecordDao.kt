/*
 * Room access to call records, with list queries ordered oldest first by ts, offset paging,
 * per-device windows, expiry of old rows and bulk overwrite.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galrenex.common.db.entity.CallRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CallRecordDao {
    @Query("SELECT * FROM call_records ORDER BY ts ASC")
    fun getAllRecordsFlow(): Flow<List<CallRecordEntity>>

    /**
     * Blocking offset paging, so call it off the main thread: limit 20 with offset 40 returns the
     * 41st to 60th oldest rows.
     */
    @Query("SELECT * FROM call_records ORDER BY ts ASC LIMIT :limit OFFSET :offset")
    fun getRecords(limit: Int, offset: Int): List<CallRecordEntity>

    @Query("SELECT * FROM call_records WHERE deviceid = :deviceid ORDER BY ts ASC LIMIT :limit OFFSET :offset")
    fun getRecordsByDeviceId(deviceid: String, limit: Int, offset: Int): List<CallRecordEntity>

    /**
     * The bound is strict, so a record stamped exactly at startTimestamp is left out.
     */
    @Query("SELECT * FROM call_records WHERE deviceid = :deviceid AND ts > :startTimestamp ORDER BY ts ASC")
    fun getRecentRecordsByDeviceId(deviceid: String, startTimestamp: Long): List<CallRecordEntity>

    /**
     * Uses Room's default ABORT strategy, so a row with an existing key throws instead of
     * overwriting it, unlike insertAll.
     */
    @Insert
    suspend fun insert(record: CallRecordEntity)

    @Query("SELECT COUNT(*) FROM call_records")
    fun getTotalCount(): Flow<Int>

    @Query("SELECT * FROM call_records WHERE ts = :ts LIMIT 1")
    suspend fun getRecordByTs(ts: Long): CallRecordEntity?

    @Query("DELETE FROM call_records WHERE ts < :expireTime")
    suspend fun deleteOldRecords(expireTime: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE) // 支持覆盖
    suspend fun insertAll(records: List<CallRecordEntity>)
}
