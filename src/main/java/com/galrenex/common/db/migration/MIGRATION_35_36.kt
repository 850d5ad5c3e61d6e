/*
 * Builds the room and thermostat schema on top of devices and families. devices gains a nullable
 * roomId, rooms belong to a family, thermostat_systems own thermostat_rooms zones that also point
 * at an origin room, and each zone owns preferences and schedules. Foreign keys cascade on delete,
 * so removing a family, room or system removes every dependent zone, preference and schedule,
 * while deleting a preference only clears preferenceId on its schedules. Each foreign-key column
 * gets its own index, because SQLite does not create one for the child side.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room runs this inside its migration transaction, so a failing statement leaves the database at
 * version 35.
 */
val MIGRATION_35_36 = object : Migration(35, 36) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // 1. 'devices': adiciona a coluna roomId para o vínculo com o cômodo
        db.execSQL(
            """
            ALTER TABLE devices
            ADD COLUMN roomId TEXT
            """.trimIndent()
        )

        // 2. Tabela de cômodos, ligada à família
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS rooms (
                id TEXT NOT NULL PRIMARY KEY,
                familyId TEXT NOT NULL,
                name TEXT NOT NULL,
                FOREIGN KEY(familyId) REFERENCES families(id) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        // The index lets lookups of a family's rooms, and the cascade when a family is deleted,
        // avoid a full scan of rooms.
        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_rooms_familyId
            ON rooms(familyId)
            """.trimIndent()
        )

        // 3. Sistemas de termostato
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS thermostat_systems (
                id TEXT NOT NULL PRIMARY KEY,
                name TEXT NOT NULL,
                temperatureUnit TEXT NOT NULL,
                createdAt INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL,
                antifrost_targetTempC REAL NOT NULL,
                exec_deviceId TEXT NOT NULL,
                exec_outlet INTEGER
            )
            """.trimIndent()
        )

        // 4. Zonas do termostato, ligadas ao sistema e ao cômodo de origem
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS thermostat_rooms (
                id TEXT NOT NULL PRIMARY KEY,
                systemId TEXT NOT NULL,
                originRoomId TEXT NOT NULL,
                name TEXT NOT NULL,
                type TEXT NOT NULL,
                temperatureSourceDeviceId TEXT NOT NULL,
                tempHysteresisC REAL NOT NULL,
                createdAt INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL,
                exec_deviceId TEXT,
                exec_outlet INTEGER,
                target_min REAL NOT NULL,
                target_max REAL NOT NULL,
                boost_targetTempC REAL,
                boost_endAtMs INTEGER,
                boost_cancel INTEGER,
                currentMode TEXT,
                currentTargetTempC REAL,
                manualTargetTempC REAL,
                FOREIGN KEY(systemId) REFERENCES thermostat_systems(id) ON DELETE CASCADE,
                FOREIGN KEY(originRoomId) REFERENCES rooms(id) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        // Cascade example: deleting thermostat_systems row S deletes every zone whose systemId is
        // S, and those deletions cascade again into their preferences and schedules; this index
        // finds the zones for S.
        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_thermostat_rooms_systemId
            ON thermostat_rooms(systemId)
        """
        )
        // Zones are also removed when their origin room is deleted, since originRoomId is NOT NULL
        // and cascades; this index serves that lookup.
        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_thermostat_rooms_originRoomId
            ON thermostat_rooms(originRoomId)
        """
        )

        // 5. Agendamentos das zonas (dias guardados como texto em 'days')
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS thermostat_schedules (
                id TEXT NOT NULL PRIMARY KEY,
                roomId TEXT NOT NULL,
                days TEXT NOT NULL,
                start TEXT NOT NULL,
                end TEXT NOT NULL,
                preferenceId TEXT,
                targetTempC REAL,
                createdAt INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL,
                FOREIGN KEY(roomId) REFERENCES thermostat_rooms(id) ON DELETE CASCADE,
                FOREIGN KEY(preferenceId) REFERENCES thermostat_preferences(id) ON DELETE SET NULL
            )
            """.trimIndent()
        )
        // thermostat_schedules names thermostat_preferences before that table is created; SQLite
        // only resolves a foreign-key target when rows are written, so this creation order is
        // accepted.
        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_thermostat_schedules_roomId
            ON thermostat_schedules(roomId)
        """
        )
        // Deleting a preference sets preferenceId to NULL on the schedules that used it; this
        // index finds them without a scan.
        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_thermostat_schedules_preferenceId
            ON thermostat_schedules(preferenceId)
        """
        )

        // 6. Preferências de temperatura por zona
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS thermostat_preferences (
                id TEXT NOT NULL PRIMARY KEY,
                roomId TEXT NOT NULL,
                name TEXT NOT NULL,
                targetTempC REAL NOT NULL,
                createdAt INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL,
                FOREIGN KEY(roomId) REFERENCES thermostat_rooms(id) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        // Like schedules, preferences cascade from their zone, so deleting one zone removes both
        // its preferences and its schedules.
        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_thermostat_preferences_roomId
            ON thermostat_preferences(roomId)
        """
        )
    }
}
