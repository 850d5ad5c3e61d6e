/*
 * Adds a nullable boost_durationSeconds column to thermostat_rooms; zones already stored get NULL.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_41_42 = object : Migration(41, 42) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE thermostat_rooms ADD COLUMN boost_durationSeconds INTEGER")
    }
}
