/*
 * Adds isZigbeeSubDevice to related_devices; a NOT NULL column needs its default here, so existing
 * rows get 0.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_34_35 = object : Migration(34, 35) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE related_devices ADD COLUMN isZigbeeSubDevice INTEGER NOT NULL DEFAULT 0")
    }
}
