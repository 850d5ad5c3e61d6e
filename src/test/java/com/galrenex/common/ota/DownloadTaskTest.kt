/*
 * Tests DownloadTask against a MockWebServer under Robolectric. The tests cover a version
 * comparison, resuming from a partial .tmp file with a Range request, and discarding a download
 * whose MD5 does not match before fetching it again.
 */
package com.galrenex.common.ota

import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.setting_config.SecureConfigManager
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An OTA package is fetched from the server, resumed from its partial file, and kept only when its MD5 matches. */
@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * 7500 characters, long enough to split into a 1000-character partial file and a remainder.
     */
    private val body = "panel firmware ".repeat(500)
    private val md5 = MessageDigest.getInstance("MD5").digest(body.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun task(server: MockWebServer): DownloadTask {
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        // The MD5 is passed in uppercase while md5 is lowercase hex, so the task's check is
        // expected to ignore case.
        return DownloadTask(context, PackageType.APK, OtaPackageInfo(server.url("/app.apk").toString(), md5.uppercase(), "2", "2.0.1"))
    }

    private fun finished(task: DownloadTask) = runBlocking {
        // Waits up to 20 s for the Downloaded status. Otherwise withTimeout throws
        // TimeoutCancellationException.
        withTimeout(20_000) { task.downloadProgressFlow.first { it.status == DownloadTask.DownloadStatus.Downloaded } }
    }

    @Test
    fun longerVersionWithTheSamePrefixIsNewer() {
        MockWebServer().use { server ->
            val task = task(server)
            val next = OtaPackageInfo(server.url("/app.apk").toString(), md5, "3", "2.0.1.1")
            // isNewest is expected to be false when next's version extends this task's 2.0.1 with
            // a further part.
            assertEquals(false, task.isNewest(next))
        }
    }

    @Test
    fun resumesPartialDownloadAndChecksMd5() {
        MockWebServer().use { server ->
            File(context.filesDir, "ota").mkdirs()
            // The partial file is named after the package version with .tmp appended. Its 1000
            // characters make the task ask for bytes=1000-, and the 206 reply serves the rest.
            File(context.filesDir, "ota/app_2.0.1.apk.tmp").writeText(body.take(1000))
            server.enqueue(MockResponse().setResponseCode(206).setBody(body.drop(1000)))
            val task = task(server)
            task.active()
            finished(task)

            assertEquals("bytes=1000-", server.takeRequest().getHeader("Range"))
            // The finished file drops the .tmp suffix and holds the whole body.
            assertEquals(body, File(context.filesDir, "ota/app_2.0.1.apk").readText())
        }
    }

    @Test
    fun corruptDownloadIsDroppedAndFetchedAgain() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(body.reversed()))
            server.enqueue(MockResponse().setBody(body))
            val task = task(server)
            task.active()
            finished(task)

            // Neither request carries a Range header, so nothing is resumed from the rejected
            // bytes.
            assertNull(server.takeRequest().getHeader("Range"))
            assertNull(server.takeRequest().getHeader("Range"))
            assertEquals(body, File(context.filesDir, "ota/app_2.0.1.apk").readText())
        }
    }
}
