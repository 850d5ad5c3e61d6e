/*
 * Room record: its own id, its family's id, and a name.
 */
package com.galrenex.common.db.entity

data class RoomEntity(
        val id: String,
        val familyId: String,
        val name: String
)
