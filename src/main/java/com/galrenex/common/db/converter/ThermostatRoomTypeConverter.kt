/*
 * Stores ThermostatRoomType as its constant name and resolves it back by exact, case-sensitive
 * name lookup.
 */
package com.galrenex.common.db.converter

import androidx.room.TypeConverter
import com.galrenex.common.model.ThermostatRoomType

/**
 * valueOf throws on an unknown stored name.
 */
class ThermostatRoomTypeConverter {
    @TypeConverter
    fun fromString(value: String): ThermostatRoomType = ThermostatRoomType.valueOf(value)

    @TypeConverter
    fun toString(type: ThermostatRoomType): String = type.name
}
