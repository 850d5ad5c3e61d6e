package com.galrenex.common.db.converter

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.galrenex.common.model.ThermostatRoomType

/**
 * An instance must be passed to the builder, and valueOf throws on an unknown stored name.
 */
@ProvidedTypeConverter
class ThermostatRoomTypeConverter {
    @TypeConverter
    fun fromString(value: String): ThermostatRoomType = ThermostatRoomType.valueOf(value)

    @TypeConverter
    fun toString(type: ThermostatRoomType): String = type.name
}
