/*
 * Room data-access interface for the ck_groups table, where rows are looked up by groupId. Each
 * read comes in two forms: a suspend call returns one snapshot, while the Flow variant emits again
 * whenever the table changes. Inserts replace a conflicting row, so they double as upserts, and
 * deletes work by entity, by id, by exclusion list or on the whole table.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galrenex.common.db.entity.GroupEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupDao {
    
    @Query("SELECT * FROM ck_groups")
    fun getAllGroupsFlow(): Flow<List<GroupEntity>>
    
    @Query("SELECT * FROM ck_groups")
    suspend fun getAllGroups(): List<GroupEntity>
    
    /**
     * An empty groupIds list becomes IN (), which SQLite accepts and which matches nothing, so the
     * result is empty.
     */
    @Query("SELECT * FROM ck_groups WHERE groupId IN (:groupIds)")
    suspend fun getGroupsByIds(groupIds: List<String>): List<GroupEntity>
    
    @Query("SELECT * FROM ck_groups WHERE groupId IN (:groupIds)")
    fun getGroupsFlowByIds(groupIds: List<String>): Flow<List<GroupEntity>>
    
    /**
     * A missing groupId gives null rather than an exception.
     */
    @Query("SELECT * FROM ck_groups WHERE groupId = :groupId LIMIT 1")
    suspend fun getGroupById(groupId: String): GroupEntity?
    
    @Query("SELECT * FROM ck_groups WHERE groupId = :groupId LIMIT 1")
    fun getGroupFlowById(groupId: String): Flow<GroupEntity?>
    
    /**
     * REPLACE removes the conflicting row and inserts the new one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroup(group: GroupEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroups(groups: List<GroupEntity>)
    
    @Update
    suspend fun updateGroup(group: GroupEntity)
    
    @Delete
    suspend fun deleteGroup(group: GroupEntity)
    
    @Query("DELETE FROM ck_groups WHERE groupId = :groupId")
    suspend fun deleteGroupById(groupId: String)
    
    // 删除不在 groupIds 中的所有分组
    @Query("DELETE FROM ck_groups WHERE groupId NOT IN (:groupIds)")
    suspend fun deleteGroupsExcludeIds(groupIds: List<String>)
    
    /**
     * Clears every row, and any open Flow readers then emit an empty list.
     */
    @Query("DELETE FROM ck_groups")
    suspend fun deleteAllGroups()
}
