/*
 * Moves the schema from version 32 straight to 34 in one step by creating three tables: fabrics
 * keyed by compressedFabricId, plus related_devices and support_matter_sub_devices, which each
 * hold only a text id key.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_32_34 = object : Migration(32, 34) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets each statement pass without error when the table is already present.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS fabrics(
                compressedFabricId TEXT PRIMARY KEY NOT NULL,
                vendorId TEXT NOT NULL,
                label TEXT NOT NULL,
                createAt TEXT NOT NULL
            )
        """)
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS related_devices(
                id TEXT PRIMARY KEY NOT NULL
            )
        """)
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS support_matter_sub_devices(
                id TEXT PRIMARY KEY NOT NULL
            )
        """)
    }
}
