/*
 * Defines one row of Room's security_logs table, recording a typed security event with its time,
 * device and defence names, and a synced flag that starts false.
 */
package com.galrenex.common.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign the key on insert.
 */
@Entity(tableName = "security_logs")
data class SecurityLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,
    val opsTime: Long,
    val deviceid: String,
    val deviceName: String,
    val defenceName: String,
    val synced: Boolean = false
)
