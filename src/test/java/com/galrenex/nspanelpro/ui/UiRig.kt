package com.galrenex.nspanelpro.ui

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galrenex.common.service_manager.IEWeLinkService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.testing.DeviceKeyStore
import com.veltaFen.R
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The part of MainApplication.onCreate behind the licence gate that the screens rely on (stored
 * settings, display/volume settings, notifications, toasts); run before a screen starts.
 */
abstract class BehindGate {
    @Before
    fun appInit() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        // A fixed device id, so whatever is read from ANDROID_ID is the same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        MainApplication.context = app
        StaticDataManager.initialize(app)
        SecureConfigManager.initialize(app)
        GlobalNotifyManager.init(app)
        GlobalToasty.getInstance(app).setDefaultConfig()
        SystemSettingManager.initialize(app)
    }
}

/** A tap as the user gives it: on a touchable row, its inner container takes the click. */
fun View.tap() = (findViewById<View>(R.id.touchableContainer) ?: this).performClick()

/** Waits (running the main looper, its clock going on as time passes) until [done] holds; fails after [timeoutMs]. */
fun waitUntil(what: String, timeoutMs: Long = 60_000, done: () -> Boolean) {
    // The deadline is on the wall clock, because idling the looper moves only the looper's own
    // clock.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Each pass moves the main looper's clock on by 20 ms and runs the tasks that fall due.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (done()) return
        // Checked after done(), so a condition that first holds on the last pass still passes.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        // Real time for background threads, which the looper's clock does not drive.
        Thread.sleep(20)
    }
}

/** The texts of every visible TextView under [view]. */
fun texts(view: View): List<String> = when {
    // A hidden group hides everything under it, whether GONE or INVISIBLE.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Stands for the eWeLink LAN service: each control request is noted as "deviceid params" and succeeds. */
fun fakeLanService(): List<String> {
    // Requests are added from coroutine threads while the test reads the list.
    val sent = CopyOnWriteArrayList<String>()
    ServiceManager.eWeLinkLanService = object : IEWeLinkService {
        override suspend fun sendLanRequest(deviceid: String, queryParams: Map<String, String>) = emptyMap<String, Any?>()
        override suspend fun requestDeviceStatusChange(deviceid: String, queryParams: Map<String, String>): Int {
            sent += "$deviceid $queryParams"
            return 0
        }
    }
    // The list stays live: requests sent later still show up in it.
    return sent
}
