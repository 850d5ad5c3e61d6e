/*
 * Stores TemperatureUnit as its constant name and reads it back with valueOf, which needs an
 * exact, case-sensitive match.
 */
package com.galrenex.common.db.converter

import androidx.room.TypeConverter
import com.galrenex.common.model.TemperatureUnit

class TemperatureUnitConverter {
    @TypeConverter
    fun fromString(value: String): TemperatureUnit = TemperatureUnit.valueOf(value)

    @TypeConverter
    fun toString(unit: TemperatureUnit): String = unit.name
}
