package com.galrenex.nspanelpro

import android.Manifest
import android.app.ISmatekListener
import android.app.SmatekManager
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SmatekService
import android.provider.Settings
import android.view.KeyEvent
import android.widget.TextView
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.web.util.buildOutletNames
import com.galrenex.nspanelpro.manager.SystemKeyEventListener
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.manager.ui_delegate.UIDelegateManager
import com.galrenex.testing.DeviceKeyStore
import com.veltaFen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

/** The app's background monitors (system keys, boot, Bluetooth pairing) and the callbacks it gives the other modules. */
@RunWith(RobolectricTestRunner::class)
class MonitorsAndCallbacksTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits (idling the main looper) until the app has asked for an activity. */
    private fun nextStartedActivity(): Intent {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idleMain()
            // nextStartedActivity removes the intent it returns, so the second key press must
            // start the launcher again.
            shadowOf(app).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < end) { "no activity started" }
            Thread.sleep(50)
        }
    }

    @Test
    fun homeAndBackKeysBringTheLauncherBack() {
        var rom: ISmatekListener? = null
        // The test's service captures the listener SystemKeyEventListener registers; if none is
        // registered, rom stays null and the !! below throws.
        shadowOf(app).setSystemService("smatek", SmatekManager(app, object : SmatekService() {
            override fun registerSmatekListener(listener: ISmatekListener) { rom = listener }
        }))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        StaticDataManager.initialize(app)
        // Must precede SecureConfigManager.initialize, which opens the key store.
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        SystemKeyEventListener.init(app)
        val launcher = ComponentName(app, MainActivity::class.java)

        // Delivered as the ROM would deliver a key press.
        rom!!.onKeyEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN)
        assertEquals(launcher, nextStartedActivity().component)
        rom!!.onKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN)
        assertEquals(launcher, nextStartedActivity().component)
    }

    @Test
    fun bootStartsThePanelAsHome() {
        // Started from the receiver's context the intent is refused, so the app asks the root shell's am (the stand-in notes it).
        val started = File(System.getenv("TMPDIR") ?: "/tmp", "device-am/started").apply { delete() }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val end = System.currentTimeMillis() + 20_000
        // Waits for content, not just the file, since the file may exist before the command line
        // is written.
        while (!started.exists() || started.readText().isBlank()) { check(System.currentTimeMillis() < end) { "no am start" }; idleMain(); Thread.sleep(50) }
        assertEquals("start -n ${app.packageName}/${MainActivity::class.java.name} -a android.intent.action.MAIN -c android.intent.category.HOME",
            started.readText().trim())
    }

    @Test
    fun pairingRequestIsConfirmed() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        // An ordered broadcast with no receiver permission, as a pairing request arrives.
        app.sendOrderedBroadcast(Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION), null)
        idleMain()
        // The receiver must confirm the pairing itself, with no user prompt.
        assertEquals(true, shadowOf(device).pairingConfirmation)
    }

    @Test
    fun commonUiDelegateShowsToastAndResetCodeDialog() {
        // Registers the delegate; without it getDelegate returns null and the !! throws.
        UIDelegateManager.initialize(app)
        val ui = CommonUIDelegateManager.getDelegate()!!
        ui.showDeviceOfflineToast()
        idleMain()
        assertEquals(app.getString(R.string.DEVICE_OFFLINE_TEXT),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvMessage).text.toString())

        ui.showResetCodeDialog("1234") {}
        idleMain()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
        // The dialog is a window added through the WindowManager; exactly one window must show the
        // code, spaced digit by digit, e.g. "1234" as "1 2 3 4".
        assertEquals(listOf("1 2 3 4"), windows.mapNotNull { it.findViewById<TextView>(R.id.tvResetCode)?.text?.toString() })
    }

    @Test
    fun webServerGetsChannelNamesFromTheApp() {
        UIDelegateManager.initialize(app)
        // uiid 275 is a two-gang switch; the web server's device list asks the app for its channel names.
        assertEquals(mapOf("0" to "Channel 1", "1" to "Channel 2"), buildOutletNames(app, "1000bb", 275))
    }
}
