/*
 * Room data-access interface for the rooms table, read by family or by id. Writes avoid REPLACE:
 * upsertRoom checks for an existing row and then either inserts with IGNORE or updates.
 * upsertRooms runs that check for each room inside one transaction. Because IGNORE is used for
 * these writes, constraint conflicts leave rows untouched instead of throwing.
 */
package com.galrenex.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galrenex.common.db.entity.RoomEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the rooms table.
 */
@Dao
interface RoomDao {

    @Query("SELECT * FROM rooms")
    suspend fun getAllRooms(): List<RoomEntity>

    @Query("SELECT * FROM rooms WHERE familyId = :familyId")
    suspend fun getRoomsByFamilyId(familyId: String): List<RoomEntity>

    @Query("SELECT * FROM rooms WHERE familyId = :familyId")
    fun getRoomsFlowByFamilyId(familyId: String): Flow<List<RoomEntity>>

    @Query("SELECT * FROM rooms WHERE id = :roomId")
    suspend fun getRoomById(roomId: String): RoomEntity?

    @Query("SELECT * FROM rooms WHERE id = :roomId")
    fun getRoomFlowById(roomId: String): Flow<RoomEntity?>

    /**
     * Rooms with no stored id are not added. A constraint conflict skips that row rather than
     * throwing.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    suspend fun updateRooms(rooms: List<RoomEntity>)

    @Transaction
    suspend fun upsertRooms(rooms: List<RoomEntity>) {
        // Nested @Transaction calls join this outer transaction, so a failure on any room rolls
        // back the earlier ones in the list.
        for (room in rooms) {
            upsertRoom(room)
        }
    }
    
    @Transaction
    suspend fun upsertRoom(room: RoomEntity) {
        val id =  room.id
        // The lookup by id picks the branch: null means insert, otherwise update. For example, a
        // room "r1" that is already stored goes to updateRoom and keeps its row.
        if (getRoomById(id) == null) {
            // If another unique constraint still clashes, IGNORE drops the room without error.
            insertRoomIfNotExists(room)
        }else{
            updateRoom(room)
        }
    }

    @Delete
    suspend fun deleteRooms(rooms: List<RoomEntity>)

    // ========== 单一操作方法 ==========

    /**
     * 插入单个房间（忽略已存在的）
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRoomIfNotExists(room: RoomEntity)

    /**
     * 插入多个房间（忽略已存在的）
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRoomsIfNotExists(rooms: List<RoomEntity>)


    /**
     * 更新单个房间
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    suspend fun updateRoom(room: RoomEntity)


    /**
     * 删除指定家庭的所有房间
     */
    @Query("DELETE FROM rooms WHERE familyId = :familyId")
    suspend fun deleteRoomsByFamilyId(familyId: String)

    /**
     * 删除所有房间
     */
    @Query("DELETE FROM rooms")
    suspend fun deleteAllRooms()
}
