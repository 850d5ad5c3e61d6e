package com.galrenex.ota

import android.provider.Settings
import cloud.CloudStandIn
import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.ota.PackageType
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.ota.service.OtaService
import com.galrenex.testing.DeviceKeyStore
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** OtaService started as AppLauncher starts it: the check (cloud stand-in) finds a newer ROM, the package downloads and passes its MD5 check, and the install hands it to the ROM's broadcast; a panel already on the offered version is offered nothing. */
@RunWith(RobolectricTestRunner::class)
class OtaServiceTest {
    private fun panelOn(versionName: String) {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // The installed app has its version name (the check sends it as apkVersion; it goes into the User-Agent too).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "panel")
        // The check reads the version name from the package info that Robolectric keeps.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = versionName
    }

    @Test
    fun checkDownloadAndInstallRom() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        panelOn("1.0.0")
        // 300,000 bytes of a repeating 251-byte run. 251 divides no power-of-two buffer size, so a
        // chunk written at a wrong offset would not compare equal.
        val rom = ByteArray(300_000) { (it % 251).toByte() }
        // Port 0 takes a free port, read back below from files.address.port.
        val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/rom.zip") { ex -> ex.sendResponseHeaders(200, rom.size.toLong()); ex.responseBody.use { it.write(rom) } }
            start()
        }
        // Lowercase hex with two digits per byte, e.g. 0x0a gives "0a".
        val md5 = MessageDigest.getInstance("MD5").digest(rom).joinToString("") { "%02x".format(it) }
        val cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        val target = File("/storage/emulated/0/update.zip")
        // Only a /storage made by this test is removed afterwards.
        val madeStorage = !File("/storage").exists()
        try {
            // Internal 200 and external 9.9.9 are above the panel's 1.0.0, so a ROM is offered.
            cloud.putOtaPackage("rom", JSONObject().put("url", "http://127.0.0.1:${files.address.port}/rom.zip")
                .put("digest", md5).put("internalVersion", "200").put("externalVersion", "9.9.9"))
            val service = Robolectric.buildService(OtaService::class.java).create().get()
            ServiceManager.otaService = service

            val found = service.checkUpdate().getOrThrow()
            assertEquals("9.9.9", found.rom!!.externalVersion)

            withTimeout(60_000) {
                // Polled every 200 ms, for up to 60 s.
                while (service.getDownloadTask(PackageType.ROM)?.downloadProgressFlow?.value?.status != DownloadTask.DownloadStatus.Downloaded) delay(200)
            }
            val progress = service.getDownloadTask(PackageType.ROM)!!.downloadProgressFlow.value
            // The total equals the Content-Length the file server sent.
            assertEquals(rom.size.toLong(), progress.total)

            // The install copies the package to target, so its folder must exist.
            target.parentFile.mkdirs()
            assertTrue(service.installLatestOta().isSuccess)
            assertArrayEquals(rom, target.readBytes())
            // single(): exactly one such broadcast, with the copied file's path.
            val broadcast = shadowOf(app).broadcastIntents.single { it.action == "com.smatek.ota.download.complete" }
            assertEquals(target.path, broadcast.getStringExtra("com.smatek.ota.download.path"))
        } finally {
            System.clearProperty("panel.cloud")
            cloud.stop()
            files.stop(0)
            target.delete()
            if (madeStorage) File("/storage").deleteRecursively()
        }
    }

    @Test
    fun panelOnTheOfferedVersionIsOfferedNothing() = runBlocking {
        panelOn("2.4.3")
        val cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        try {
            // Internal 243 and external 2.4.3 match the panel's 2.4.3, so no apk is offered. The
            // digest is never checked, as nothing downloads.
            cloud.putOtaPackage("apk", JSONObject().put("url", "${cloud.baseUrl()}/app.apk").put("digest", "00")
                .put("internalVersion", "243").put("externalVersion", "2.4.3"))
            val service = Robolectric.buildService(OtaService::class.java).create().get()
            ServiceManager.otaService = service

            val found = service.checkUpdate().getOrThrow()
            assertNull(found.apk)
        } finally {
            System.clearProperty("panel.cloud")
            cloud.stop()
        }
    }
}
