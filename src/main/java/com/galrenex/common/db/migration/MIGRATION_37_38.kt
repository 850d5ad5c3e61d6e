/*
 * Creates security_logs with an autoincrement id and a unique index over deviceid, opsTime and
 * type.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_37_38 = object : Migration(37, 38) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS security_logs (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                type TEXT NOT NULL,
                opsTime INTEGER NOT NULL,
                deviceid TEXT NOT NULL,
                deviceName TEXT NOT NULL,
                defenceName TEXT NOT NULL,
                synced INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // A plain INSERT repeating an existing (deviceid, opsTime, type) triple fails with a
        // constraint error, so one event is stored once even if it is written twice.
        db.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_security_logs_deviceid_opsTime_type
            ON security_logs (deviceid, opsTime, type)""".trimIndent()
        )
    }
}
