package com.galrenex.termux

import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The watchdog started as AppLauncher starts it: with the bridge files in place and no Termux process, it relaunches Termux through am (device stand-in on PATH). */
@RunWith(RobolectricTestRunner::class)
class TermuxServiceTest {
    /**
     * pidof prints the matching PIDs separated by spaces, and nothing when there are none, so
     * empty means no Termux process.
     */
    private fun pidof() = ProcessBuilder("pidof", "com.termux").start().inputStream.bufferedReader().readText().trim()

    @Test
    fun missingTermuxIsRelaunched() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // The watchdog is told the Termux environment is ready.
        SecureConfigManager.putBooleanSync("HAS_READY_TERMUX_ENV", true)
        val termuxHome = File("/data/data/com.termux")
        // Records whether the test created the directory, so that only then is it deleted
        // afterwards.
        val made = !termuxHome.exists()
        // The file is written empty; the test only needs it to exist.
        File(termuxHome, "files/usr/z2m/bridge-cube/dist/index.js").apply { parentFile.mkdirs(); writeText("") }
        try {
            assertTrue(pidof().isEmpty())
            TermuxService.startTermuxService(app)
            Robolectric.buildService(TermuxService::class.java).create().startCommand(0, 1)
            // The first check runs one minute after the start.
            val until = System.currentTimeMillis() + 90_000
            // Polls every 500 ms for up to 90 s, leaving 30 s past the one-minute first check.
            while (pidof().isEmpty() && System.currentTimeMillis() < until) Thread.sleep(500)
            assertTrue(pidof().isNotEmpty())
        } finally {
            // Every PID found is killed, so no Termux process outlives the test, whether it passed
            // or failed.
            pidof().split(" ").filter { it.isNotBlank() }.forEach { ProcessBuilder("kill", it).start().waitFor() }
            if (made) termuxHome.deleteRecursively()
        }
    }
}
