/*
 * Rebuilds the three thermostat zone tables to change their constraints while keeping their rows:
 * each is renamed aside, created again, refilled from the renamed copy, and then dropped. In the
 * new thermostat_rooms, originRoomId may be NULL and no longer references rooms, so deleting a
 * room stops removing its zones. The statements depend on the order shown, and a final
 * foreign_key_check aborts the migration if any row lost its parent.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_39_40 = object : Migration(39, 40) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // ── 1. Rename current tables so their data can be copied into the new tables. ──
        db.execSQL("ALTER TABLE thermostat_schedules RENAME TO thermostat_schedules_old")
        db.execSQL("ALTER TABLE thermostat_preferences RENAME TO thermostat_preferences_old")
        // Renaming frees the original names for the new definitions; the existing indexes stay
        // attached to the _old tables under their old names.
        db.execSQL("ALTER TABLE thermostat_rooms RENAME TO thermostat_rooms_old")

        // ── 2. Create tables with ON UPDATE NO ACTION; originRoomId becomes nullable
        //       and no longer references rooms ──
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS thermostat_rooms (
                id TEXT NOT NULL,
                systemId TEXT NOT NULL,
                originRoomId TEXT,
                name TEXT NOT NULL,
                type TEXT NOT NULL,
                temperatureSourceDeviceId TEXT NOT NULL,
                tempHysteresisC REAL NOT NULL,
                currentMode TEXT,
                currentTargetTempC REAL,
                manualTargetTempC REAL,
                createdAt INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL,
                exec_deviceId TEXT,
                exec_outlet INTEGER,
                target_min REAL NOT NULL,
                target_max REAL NOT NULL,
                boost_targetTempC REAL,
                boost_endAtMs INTEGER,
                boost_cancel INTEGER,
                PRIMARY KEY(id),
                FOREIGN KEY(systemId) REFERENCES thermostat_systems(id) ON UPDATE NO ACTION ON DELETE CASCADE
            )
        """.trimIndent())

        // Each new table spells out ON UPDATE NO ACTION, which is SQLite's default action anyway.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS thermostat_preferences (
                id TEXT NOT NULL,
                roomId TEXT NOT NULL,
                name TEXT NOT NULL,
                targetTempC REAL NOT NULL,
                createdAt INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL,
                PRIMARY KEY(id),
                FOREIGN KEY(roomId) REFERENCES thermostat_rooms(id) ON UPDATE NO ACTION ON DELETE CASCADE
            )
        """.trimIndent())

        db.execSQL("""
            CREATE TABLE IF NOT EXISTS thermostat_schedules (
                id TEXT NOT NULL,
                roomId TEXT NOT NULL,
                days TEXT NOT NULL,
                start TEXT NOT NULL,
                end TEXT NOT NULL,
                preferenceId TEXT,
                targetTempC REAL,
                createdAt INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL,
                PRIMARY KEY(id),
                FOREIGN KEY(roomId) REFERENCES thermostat_rooms(id) ON UPDATE NO ACTION ON DELETE CASCADE,
                FOREIGN KEY(preferenceId) REFERENCES thermostat_preferences(id) ON UPDATE NO ACTION ON DELETE SET NULL
            )
        """.trimIndent())

        // ── 3. Copy data in FK dependency order (parent → child) ──
        db.execSQL("""
            INSERT INTO thermostat_rooms (
                id, systemId, originRoomId, name, type, temperatureSourceDeviceId,
                tempHysteresisC, currentMode, currentTargetTempC, manualTargetTempC,
                createdAt, updatedAt, exec_deviceId, exec_outlet, target_min, target_max,
                boost_targetTempC, boost_endAtMs, boost_cancel
            )
            SELECT
                id, systemId, originRoomId, name, type, temperatureSourceDeviceId,
                tempHysteresisC, currentMode, currentTargetTempC, manualTargetTempC,
                createdAt, updatedAt, exec_deviceId, exec_outlet, target_min, target_max,
                boost_targetTempC, boost_endAtMs, boost_cancel
            FROM thermostat_rooms_old
        """.trimIndent())

        // Preferences are copied after zones and schedules last, so with foreign-key enforcement
        // on, each inserted roomId or preferenceId already has its parent row in the new tables.
        db.execSQL("""
            INSERT INTO thermostat_preferences (
                id, roomId, name, targetTempC, createdAt, updatedAt
            )
            SELECT id, roomId, name, targetTempC, createdAt, updatedAt
            FROM thermostat_preferences_old
        """.trimIndent())

        // Explicit column lists on both sides keep each copy independent of declaration order,
        // which changed for thermostat_rooms, where currentMode now follows tempHysteresisC.
        db.execSQL("""
            INSERT INTO thermostat_schedules (
                id, roomId, days, start, end, preferenceId, targetTempC, createdAt, updatedAt
            )
            SELECT id, roomId, days, start, end, preferenceId, targetTempC, createdAt, updatedAt
            FROM thermostat_schedules_old
        """.trimIndent())

        // ── 4. Drop old tables ──
        db.execSQL("DROP TABLE thermostat_schedules_old")
        // Dropping in reverse dependency order, schedules before preferences before zones, removes
        // each referencing table before anything it could reference.
        db.execSQL("DROP TABLE thermostat_preferences_old")
        db.execSQL("DROP TABLE thermostat_rooms_old")

        // ── 5. Recreate indexes ──
        db.execSQL("CREATE INDEX IF NOT EXISTS index_thermostat_rooms_systemId ON thermostat_rooms(systemId)")
        // Indexes are created only after the drops: while the _old tables existed they still owned
        // these index names, so IF NOT EXISTS would have skipped creating them on the new tables.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_thermostat_preferences_roomId ON thermostat_preferences(roomId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_thermostat_schedules_roomId ON thermostat_schedules(roomId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_thermostat_schedules_preferenceId ON thermostat_schedules(preferenceId)")

        // ── 6. Validate: no orphaned rows should exist ──
        db.query("PRAGMA foreign_key_check").use { cursor ->
            if (cursor.moveToFirst()) {
                // foreign_key_check returns one row per broken reference across the database,
                // whether or not enforcement is on; for example, a schedule whose preferenceId
                // matches no preference yields a row, and throwing rolls back Room's migration
                // transaction, leaving the database at version 39.
                throw IllegalStateException(
                    "Foreign key violation after thermostat localization migration"
                )
            }
        }
    }
}
