package com.galrenex.common.repository.familyInfo

/**
 * 房间删除事件
 */
data class RoomDeletionEvent(
    val deletedRoomIds: Set<String>,
    val timestamp: Long = System.currentTimeMillis()
)
