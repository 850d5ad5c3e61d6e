/*
 * Stores PreferenceName as its constant name and resolves it back with valueOf, so renaming a
 * constant orphans stored rows.
 */
package com.galrenex.common.db.converter

import androidx.room.TypeConverter
import com.galrenex.common.model.PreferenceName

class PreferenceNameConverter {
    @TypeConverter
    fun fromString(value: String): PreferenceName = PreferenceName.valueOf(value)

    @TypeConverter
    fun toString(name: PreferenceName): String = name.name
}
