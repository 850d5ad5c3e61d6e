package com.galrenex.common.db.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A family of the account; roomList comes with the home page data and is stored in the rooms table.
 */
@Entity(tableName = "families")
data class FamilyEntity(
    @PrimaryKey val id: String,
    val name: String,
    @Ignore val roomList: List<RoomEntity>? = null
)
