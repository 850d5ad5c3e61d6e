/*
 * Data holder for one alarm: id, hour, minute, permission flag, repeat list and ringtone.
 */
package com.galrenex.common.db.entity

data class AlarmEntity(
    val id: String,
    val hour: Int,
    val minute: Int,
    val permission: Boolean,
    val repeat: List<Int>,
    val ringtone: Int
)
