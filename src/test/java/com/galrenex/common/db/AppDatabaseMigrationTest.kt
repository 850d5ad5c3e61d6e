/*
 * Checks the Room database in two ways. An on-disk file built by raw SQL in the shape of schema
 * version 31 is opened through the chain of migrations, and an in-memory database checks deleting
 * messages by device. The raw tables must match version 31 column for column, because Room checks
 * the migrated schema against its entities when it opens the file. The in-memory test builds
 * MessageEntity rows from MessageInfo and reads them back, so it covers that conversion in both
 * directions.
 */
package com.galrenex.common.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.galrenex.common.db.entity.MessageEntity
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.db.migration.*
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.MessagePayload
import com.galrenex.common.repository.message_center.NotificationType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An installation at version 31 opens through the migrations 31..42 and keeps its rows; a device's messages are deleted by its id. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {
    @Test
    fun opensVersion31Database() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The parent directory is created first, because openOrCreateDatabase does not make
        // missing directories.
        val file = context.getDatabasePath("old_panel.db").also { it.parentFile?.mkdirs() }
        // use closes the raw handle before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            listOf(
                "CREATE TABLE `families` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))",
                "CREATE TABLE `devices` (`deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `productModel` TEXT, `firmwareVersion` TEXT, `secretKey` TEXT NOT NULL, `matterNodeId` TEXT, `matterFabricId` TEXT, `uiId` INTEGER NOT NULL, `apikey` TEXT NOT NULL, `parentid` TEXT, `zigbeeMac` TEXT, `tags` TEXT, `devGroups` TEXT, `denyFeatures` TEXT, `familyId` TEXT, `familyName` TEXT, `index` INTEGER NOT NULL, PRIMARY KEY(`deviceId`))",
                "CREATE TABLE `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `trigTime` INTEGER, `leftIconKey` TEXT, `rightIconKey` TEXT, `levelValue` TEXT NOT NULL, `notificationType` TEXT NOT NULL, `payload` TEXT NOT NULL)",
                "CREATE TABLE `call_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `deviceid` TEXT NOT NULL, `fail_reason` TEXT, `from` TEXT, `during` INTEGER, `ts` INTEGER NOT NULL)",
                "CREATE TABLE `ck_groups` (`groupId` TEXT NOT NULL, `name` TEXT NOT NULL, `index` INTEGER NOT NULL, `uiId` INTEGER NOT NULL, `familyId` TEXT, `familyName` TEXT, PRIMARY KEY(`groupId`))",
                "CREATE TABLE `scenes` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `iconIndex` INTEGER NOT NULL, `index` REAL NOT NULL, `familyId` TEXT NOT NULL, `operations` TEXT, PRIMARY KEY(`id`))",
                "CREATE TABLE `alarms` (`id` TEXT NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `permission` INTEGER NOT NULL, `repeat` TEXT NOT NULL, `ringtone` INTEGER NOT NULL, PRIMARY KEY(`id`))",
                "CREATE TABLE `local_scene` (`relatedId` TEXT NOT NULL, `triggerType` TEXT NOT NULL, `triggerSources` TEXT NOT NULL, `actions` TEXT NOT NULL, `payload` TEXT, PRIMARY KEY(`relatedId`))",
                "INSERT INTO devices (deviceId, type, name, secretKey, uiId, apikey, `index`) VALUES ('d1', 'switch', 'Lamp', '', 1, '', 0)",
                "INSERT INTO local_scene VALUES ('alarm_1', 'OR', '[]', '[]', NULL)",
            ).forEach { old.execSQL(it) }
            // The user version is what Room reads to decide which migrations to run, so 31 makes
            // it start the chain from MIGRATION_31_32.
            old.version = 31
        }

        // Every step from 31 to 42 must be listed, because no destructive fallback is set and a
        // gap would stop Room from opening the file. MIGRATION_32_34 covers the step to 33 as
        // well.
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "old_panel.db")
            .addMigrations(
                MIGRATION_31_32, MIGRATION_32_34, MIGRATION_34_35, MIGRATION_35_36, MIGRATION_36_37,
                MIGRATION_37_38, MIGRATION_38_39, MIGRATION_39_40, MIGRATION_40_41, MIGRATION_41_42
            ).build()

        // The first DAO call opens the database and so runs the migrations; the device row
        // inserted at version 31 must survive all of them.
        assertEquals("Lamp", db.deviceDao().getDeviceById("d1")?.name)
        // 36 -> 37 derives the scene type from the relatedId
        assertEquals(SceneType.ALARM_CLOCK, db.localSceneDao().getSceneByRelatedId("alarm_1")?.sceneType)
        db.close()
    }

    @Test
    fun deletesTheMessagesOfOneDevice() = runBlocking {
        // A fresh in-memory database needs no migrations and is gone once it is closed.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
        val dao = db.messageDao()
        // Two messages for d1 and one for d2, so the delete must remove more than one row and
        // leave the other device's row in place.
        dao.insertAll(listOf("d1", "d1", "d2").map {
            MessageEntity.fromMessageInfo(MessageInfo("Smoke", NotificationType.DEVICE, payload = MessagePayload(it)))
        })
        dao.deleteByDevice("d1")
        // The first emission of the flow gives the table after the delete; mapping through
        // toMessageInfo checks that the device id survives the round trip through the entity.
        assertEquals(listOf("d2"), dao.getAllMessagesFlow().first().map { it.toMessageInfo().payload?.id })
        db.close()
    }
}
