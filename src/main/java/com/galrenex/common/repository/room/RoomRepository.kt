/*
 * Defines room lookup by ID, either once through a suspend call or continuously through a Flow.
 */
package com.galrenex.common.repository.room

import com.galrenex.common.db.entity.RoomEntity

import kotlinx.coroutines.flow.Flow

interface RoomRepository {
    suspend fun getRoomById(roomId: String): RoomEntity?
    fun getRoomFlowById(roomId: String): Flow<RoomEntity?>
}
