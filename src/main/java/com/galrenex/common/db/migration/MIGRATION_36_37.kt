/*
 * Adds a sceneType column to local_scene, then fills it per row by passing each relatedId to
 * relatedIdToSceneType and storing the name of the result. Rows hold 'UNKNOWN' from the default
 * until the loop reaches them.
 */
package com.galrenex.common.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galrenex.common.utils.relatedIdToSceneType

val MIGRATION_36_37 = object : Migration(36, 37) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            ALTER TABLE local_scene
            ADD COLUMN sceneType TEXT NOT NULL DEFAULT 'UNKNOWN'
        """.trimIndent()
        )
        db.query("SELECT relatedId FROM local_scene").use { cursor ->
            val update =
                db.compileStatement("UPDATE local_scene SET sceneType = ? WHERE relatedId = ?")
            while (cursor.moveToNext()) {
                // A NULL relatedId throws here and aborts the whole migration.
                val relatedId = cursor.getString(0)!!
                update.bindString(1, relatedIdToSceneType(relatedId).name)
                update.bindString(2, relatedId)
                update.executeUpdateDelete()
            }
        }
    }
}
