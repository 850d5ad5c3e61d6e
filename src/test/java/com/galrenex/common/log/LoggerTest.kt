package com.galrenex.common.log

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Log lines land in the app's log files; the feedback bundle packs the panel's logs into one archive. */
@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun writesFilesAndBundlesThem() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()
        Logger.init(context)
        Logger.i("LoggerTest", "panel started")
        val logDir = File(context.filesDir, "logs")
        // the file printer writes on its own thread
        val until = System.currentTimeMillis() + 5_000
        // listFiles returns null until the directory exists, hence orEmpty.
        while (logDir.listFiles().orEmpty().none { it.readText().contains("panel started") }) {
            assertTrue("no log file", System.currentTimeMillis() < until)
            Thread.sleep(50)
        }

        // On the panel the app's files live under /data/data/<package>: give this machine the same layout.
        val appData = File("/data/data/com.veltaFen")
        val hadAppData = appData.exists()
        val panelLogs = File(Logger.nsproLogs).apply { mkdirs() }
        File(panelLogs, "today.log").writeText("panel started")
        // Both the panel log directory and the tmp directory exist before compressLog runs.
        File(Logger.tmpPath).mkdirs()
        try {
            val archive = File(Logger.compressLog())
            assertTrue(archive.length() > 0)
            // The system tar lists the gzip archive. The entry must be relative,
            // "nspro/today.log", not an absolute path.
            val listing = ProcessBuilder("tar", "-tzf", archive.path).start().inputStream.bufferedReader().readText()
            assertTrue(listing, listing.lines().contains("nspro/today.log"))
        } finally {
            if (!hadAppData) appData.deleteRecursively()
        }
    }
}
