/*
 * Adds sortOrder to thermostat_systems; as a NOT NULL column it needs the default, so every
 * existing system starts at 0.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_40_41 = object : Migration(40, 41) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE thermostat_systems ADD COLUMN sortOrder INTEGER NOT NULL DEFAULT 0",
        )
    }
}
