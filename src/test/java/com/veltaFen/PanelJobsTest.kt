/*
 * Calls the panel's bridged native modules the way JS would and checks what they return or start,
 * under Robolectric with the shadows listed in its config. RnRig supplies the modules by their JS
 * names. Methods are reached through reflection, and promise results are taken through
 * RnRig.resolve. System state the modules read, such as memory, storage statistics and the current
 * activity, is set up through Robolectric shadows before the call.
 */
package com.veltaFen

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.veltaFen.react.CKLicenseInfo
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/** The panel's own jobs as JS calls them: settings, identity, system stats, splash and factory mode. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBridgeModules::class, ShadowJavaOnlyArguments::class])
class PanelJobsTest {
    /** JS sets the screen-off timeout to 30 s and reads it back. */
    @Test
    fun screenOffTimeoutSetAndReadBack() {
        val panel = RnRig.bridgedModules().getValue("SmatekNativeImp")
        // Reflection ties the test only to the JS-facing method name and its primitive int
        // parameter.
        panel.javaClass.getMethod("setAutoLockTime", Int::class.javaPrimitiveType).invoke(panel, 30)

        assertEquals(30, RnRig.resolve(panel, "getAutoLockTime"))
    }

    /** JS asks for the time-zone regions: the promise resolves with them as a JSON array. */
    @Test
    fun regionListResolves() {
        val panel = RnRig.bridgedModules().getValue("SmatekNativeImp")
        val regions = AtomicReference<Any?>()
        // The promise records the first resolved value and fails the test if it is rejected.
        panel.javaClass.getMethod("getRegion", Promise::class.java)
            .invoke(panel, PromiseImpl({ regions.set(it[0]) }, { throw AssertionError("rejected") }))
        // Polls for up to 30 s, draining the main looper every 20 ms, since the region list may be
        // resolved from posted work or another thread rather than during the call.
        val end = System.currentTimeMillis() + 30_000
        while (regions.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // JSONArray throws if the resolved string is not a JSON array, which is the whole check;
        // the cast fails if a non-string is resolved.
        JSONArray(checkNotNull(regions.get()) { "getRegion did not resolve" } as String)
    }

    /** JS lists the time zones: a half-hour zone keeps its minutes (India: UTC+5:30, 5.5 h). */
    @Test
    fun halfHourTimeZoneKeepsItsMinutes() {
        val panel = RnRig.bridgedModules().getValue("SmatekNativeImp")
        // Asia/Kolkata is 330 minutes ahead of UTC: 330 / 60 gives zone 5.5, and the label keeps
        // the 30 left-over minutes as "UTC+5:30" instead of rounding to an hour.
        val zones = RnRig.resolve(panel, "getSystemTimeZoneList", JavaOnlyArray.of("Asia/Kolkata")) as JavaOnlyArray

        val india = zones.getMap(0)!!
        assertEquals(listOf("UTC+5:30", 5.5), listOf(india.getString("utcZone"), india.getDouble("zone")))
    }

    /** Without a licence in the device's slot 7, JS finds no identity at all (the first read ends the constants). */
    @Test
    fun identityIsEmptyWithoutLicence() {
        val licence = RnRig.bridgedModules().getValue("CKLicenseInfo") as CKLicenseInfo

        // No licence is installed in this test, so the constants must be an empty map, not one
        // with empty values.
        assertEquals(emptyMap<String, Any>(), licence.constants)
    }

    /** Memory and internal storage in whole MB, used = total - free. */
    @Test
    fun memoryAndStorageInMegabytes() {
        // 2048 shl 20 and 512 shl 20 are 2048 MiB and 512 MiB in bytes, so used is 2048 - 512 =
        // 1536.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 2048L shl 20; availMem = 512L shl 20 })
        // The arguments are block count, free blocks and available blocks; the expected figures
        // come from the 500,000 free blocks, so the 400,000 available ones play no part.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 500_000, 400_000) // 4 KiB blocks
        val stats = RnRig.bridgedModules().getValue("SystemInfoModule")

        val memory = RnRig.resolve(stats, "getMemory") as JavaOnlyMap
        assertEquals(listOf(2048.0, 512.0, 1536.0), listOf("systemTotal", "systemFree", "systemUsed").map(memory::getDouble))
        // MB here is 1,048,576 bytes: 8,192,000,000 gives 7812.5, cut to 7812; 2,048,000,000 gives
        // 1953.125, cut to 1953; used is 7812 - 1953 = 5859.
        val storage = RnRig.resolve(stats, "getStorage") as JavaOnlyMap
        // 8,192,000,000 bytes total, 2,048,000,000 free: whole MB, truncated
        assertEquals(listOf(7812.0, 1953.0, 5859.0), listOf("total", "free", "used").map(storage::getDouble))
    }

    /** The splash shows over the current activity and hides; factory mode starts the production-test app's reset. */
    @Test
    fun splashShowsAndHidesAndFactoryModeStartsReset() {
        val reset = RnRig.installFactoryActivity("ResetActivity")
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = RnRig.bridgedModules(context).getValue("AndroidReactModule")
        // Resuming the context with a set-up activity gives the module a current activity to show
        // the splash dialog over.
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())

        module.javaClass.getMethod("showSplashScreen").invoke(module)
        // The latest dialog is the splash; after hideSplashScreen the same dialog must report that
        // it is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        module.javaClass.getMethod("hideSplashScreen").invoke(module)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        module.javaClass.getMethod("enterFactoryMode").invoke(module)
        // The activity started last must be the production-test reset screen.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(reset, started.component)
        // The flags must equal exactly new task plus clear task, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
    }
}
