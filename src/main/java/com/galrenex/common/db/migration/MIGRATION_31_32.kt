/*
 * Adds a nullable brandName text column to devices, so rows already stored read NULL there.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_31_32 = object : Migration(31, 32) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE devices ADD COLUMN brandName TEXT")
    }
}
