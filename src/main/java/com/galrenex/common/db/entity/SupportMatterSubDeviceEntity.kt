package com.galrenex.common.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A sub-device id that can be synced to Matter.
 */
@Entity(tableName = "support_matter_sub_devices")
data class SupportMatterSubDeviceEntity(
    @PrimaryKey val id: String
)
