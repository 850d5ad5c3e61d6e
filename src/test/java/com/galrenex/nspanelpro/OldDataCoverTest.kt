package com.galrenex.nspanelpro

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.nspanelpro.utils.OldDataCover
import com.galrenex.testing.DeviceKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The React Native version's RKStorage rows become the native app's settings and devices, once. */
@RunWith(RobolectricTestRunner::class)
class OldDataCoverTest {
    @Test
    fun oldStorageMigratesOnce() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // openOrCreateDatabase does not create missing folders, so the databases directory is made
        // first.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("RKStorage").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.version = 1
            // The table and columns React Native's AsyncStorage keeps its key-value rows in.
            db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
            mapOf(
                "TEMPERATURE_UNIT_LOCAL_KEY" to "1",
                "storage_things_key_new" to """{"1000aa":{"deviceid":"1000aa","type":"device","index":0,"name":"Hall light","uiid":1,"params":{"fwVersion":"3.5.0"}}}""",
            ).forEach { (k, v) -> db.insert("catalystLocalStorage", null, ContentValues().apply { put("key", k); put("value", v) }) }
        }

        OldDataCover.getInstance(app).cover()

        // The stored "1" under TEMPERATURE_UNIT_LOCAL_KEY comes back as the int 1 under panelUnit.
        assertEquals(1, SecureConfigManager.getInt("panelUnit"))
        val device = DeviceRepository.getInstance(app).getDeviceById("1000aa")!!
        assertEquals("Hall light" to "3.5.0", device.name to device.firmwareVersion)
        // The flag cover() leaves once it has run.
        assertTrue(SecureConfigManager.getBoolean("FINISH_DEAL_OLD_DATA"))
    }
}
