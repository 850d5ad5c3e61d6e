/*
 * Pairs one family with the list of its rooms.
 */
package com.galrenex.common.db.entity

data class FamilyWithRooms(
    val family: FamilyEntity,

    val rooms: List<RoomEntity>
)
