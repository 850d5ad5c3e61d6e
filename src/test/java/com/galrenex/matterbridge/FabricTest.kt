package com.galrenex.matterbridge

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.manager.fabric.FabricManagerService
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.service.MatterBridgeService
import com.galrenex.matterbridge.service.sendRemoveFabricTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import matterbridged.MatterBridged
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A controller joins through the open window and leaves on the panel's request: FabricManager's rows follow. */
@RunWith(RobolectricTestRunner::class)
class FabricTest {
    /**
     * Each test gets its own instance, so every test starts a fresh broker and stops it again in
     * stop().
     */
    private val daemon = MatterBridged("tcp://127.0.0.1:1884")
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() = runBlocking {
        MatterBridgeService.applicationContext = app
        val intent = Intent(app, FabricManagerService::class.java)
        val fabrics = Robolectric.buildService(FabricManagerService::class.java, intent).create().get()
        // Any bindService to FabricManagerService now gets this in-process binder, so
        // FabricManager reads rows from the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FabricManagerService::class.java), fabrics.onBind(intent)
        )
        daemon.start()
        MatterBridgeManager.launchMqtt()
        // Commissioning goes over MQTT, so nothing is asked until the client reports a connection
        // (polled every 100 ms, 10 s at most).
        withTimeout(10_000) { while (!MatterBridgeManager.mqttManager.isMqttConnected()) delay(100) }
        // it subscribes once connected: asked again until the daemon's answer comes back
        withTimeout(20_000) { while (!MatterBridgeManager.handleCommission(false)) Unit }
    }

    @After
    fun stop() {
        // MatterBridgeManager is shared by every test in the JVM, so its client is torn down here
        // before the next start() launches it again.
        MatterBridgeManager.mqttManager.destroy()
        daemon.stop()
    }

    /** Binding FabricManagerService completes on the main looper, so it is idled while the rows are awaited. */
    private fun rowsUntil(done: (List<String>) -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            // Fetched off the test thread, which must stay free to idle the main looper, or
            // getFabrics never returns.
            val rows = CoroutineScope(Dispatchers.Default).async {
                FabricManager.getInstance(app).getFabrics().map { it.compressedFabricId }
            }
            while (!rows.isCompleted) {
                check(System.currentTimeMillis() < until) { "fabric rows did not follow" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            // A completed read may still show the old rows, so it is read again; both checks share
            // the one 10 s deadline.
            if (done(rows.getCompleted())) return
            check(System.currentTimeMillis() < until) { "fabric rows did not follow" }
            Thread.sleep(100)
        }
    }

    @Test
    fun fabricRowsFollowTheBridge() = runBlocking {
        // The window has to be open before the daemon commissions into it.
        assertTrue(MatterBridgeManager.handleCommission(true, 60))
        val id = daemon.commission("4937", "Home")
        assertNotNull(id)
        rowsUntil { id in it }

        // Safe to unwrap: assertNotNull above stops the test on a null id.
        assertTrue(sendRemoveFabricTask(id!!))
        rowsUntil { id !in it }
        // Removal must reach the daemon too, not only FabricManager's rows.
        assertTrue(daemon.fabricIds().isEmpty())
    }
}
