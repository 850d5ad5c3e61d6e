package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galrenex.common.db.entity.MessageEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the messages table.
 */
@Dao
interface MessageDao {

    /**
     * No conflict strategy: a duplicate primary key throws instead of being skipped.
     */
    @Insert
    suspend fun insert(entity: MessageEntity)

    /**
     * Duplicate ids are skipped row by row, and the remaining rows are still inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) // 如果id重复忽略
    suspend fun insertAll(entities: List<MessageEntity>)

    /**
     * Page by offset, newest trigTime first; for example limit 20, offset 40 returns the third
     * page.
     */
    @Query("SELECT * FROM messages ORDER BY trigTime DESC LIMIT :limit OFFSET :offset")
    fun getRecords(limit: Int, offset: Int): Flow<List<MessageEntity>>

    @Query("SELECT COUNT(*) FROM messages")
    fun getTotalCount(): Flow<Int>

    /**
     * Strict less-than: a message whose trigTime equals expireTime is kept.
     */
    @Query("DELETE FROM messages WHERE trigTime < :expireTime")
    suspend fun deleteOldMessages(expireTime: Long)

    /**
     * The device id is the id in the payload, which fromMessageInfo writes as {"id":"..."}.
     */
    @Query("""DELETE FROM messages WHERE payload = '{"id":"' || :deviceId || '"}'""")
    suspend fun deleteByDevice(deviceId: String)

    @Query("SELECT * FROM messages")
    fun getAllMessagesFlow(): Flow<List<MessageEntity>>
}
