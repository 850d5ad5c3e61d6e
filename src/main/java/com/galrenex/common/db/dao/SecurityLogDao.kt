/*
 * Room data-access interface that stores security log rows, pages them by opsTime and tracks their
 * upload state through the synced flag. getUnsyncedLogs returns pending rows oldest first.
 * markAllAsSynced flags rows by id, while markAsSynced and markAsUnsynced match the deviceid,
 * opsTime and type triple and so touch every row sharing all three. The range queries use
 * inclusive bounds, getUnsyncedLogsSince uses a strict lower bound, and deleteOldestLogs trims in
 * opsTime order.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galrenex.common.db.entity.SecurityLogEntity

/**
 * Room DAO for security_logs; synced 0 marks rows still to be uploaded, 1 marks them done.
 */
@Dao
interface SecurityLogDao {
    
    /**
     * 插入单条记录
     */
    @Insert
    suspend fun insert(entity: SecurityLogEntity)
    
    /**
     * 批量插入记录
     */
    @Insert
    suspend fun insertAll(entities: List<SecurityLogEntity>)
    
    /**
     * 获取指定时间范围的记录（用于分页）
     */
    @Query("""
        SELECT * FROM security_logs 
        WHERE opsTime >= :startTime AND opsTime <= :endTime 
        ORDER BY opsTime DESC 
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Both bounds are inclusive. With limit 20 and offset 40 the call returns rows 41 to 60 of the
     * range, newest first. Rows with equal opsTime have no fixed order, so such a row can move
     * between pages.
     */
    suspend fun getLogsByTimeRange(startTime: Long, endTime: Long, limit: Int, offset: Int): List<SecurityLogEntity>
    
    /**
     * 获取指定时间范围的记录总数（用于分页计算）
     */
    @Query("""
        SELECT COUNT(*) FROM security_logs 
        WHERE opsTime >= :startTime AND opsTime <= :endTime
    """)
    /**
     * This count uses the same inclusive bounds as getLogsByTimeRange, so pages = ceil(count /
     * limit). For example, 45 rows at limit 20 give 3 pages.
     */
    suspend fun getCountByTimeRange(startTime: Long, endTime: Long): Int
    
    /**
     * 获取未同步的安防日志
     */
    @Query("SELECT * FROM security_logs WHERE synced = 0 ORDER BY opsTime ASC")
    suspend fun getUnsyncedLogs(): List<SecurityLogEntity>

    /**
     * 获取未同步的安防日志
     */
    @Query("SELECT * FROM security_logs WHERE synced = 0 and opsTime > :since ORDER BY opsTime ASC")
    suspend fun getUnsyncedLogsSince(since: Long): List<SecurityLogEntity>
    
    /**
     * 标记指定安防日志为已同步
     */
    @Query("UPDATE security_logs SET synced = 1 WHERE deviceid = :deviceid AND opsTime = :opsTime AND type = :type")
    suspend fun markAsSynced(deviceid: String, opsTime: Long, type: String)
    
    /**
     * 标记多条日志为已同步
     */
    @Query("UPDATE security_logs SET synced = 1 WHERE id IN (:ids)")
    suspend fun markAllAsSynced(ids: List<Long>)
    
    /**
     * 获取记录总数
     */
    @Query("SELECT COUNT(*) FROM security_logs")
    suspend fun getCount(): Int
    
    /**
     * 标记指定安防日志为未同步
     */
    @Query("UPDATE security_logs SET synced = 0 WHERE deviceid = :deviceid AND opsTime = :opsTime AND type = :type")
    suspend fun markAsUnsynced(deviceid: String, opsTime: Long, type: String)
    
    
    /**
     * 删除最旧的记录（用于清理）
     */
    @Query("DELETE FROM security_logs WHERE id IN (SELECT id FROM security_logs ORDER BY opsTime ASC LIMIT :count)")
    suspend fun deleteOldestLogs(count: Int)
}
