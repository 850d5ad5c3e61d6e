package com.galrenex.matterbridge

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import cloud.CloudStandIn
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceHubService
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.service.MatterBridgeService
import matterbridged.MatterBridged
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Start as AppLauncher does: the service puts its binder into the hub and connects to matter-bridged over MQTT. */
@RunWith(RobolectricTestRunner::class)
class MatterBridgeStartTest {
    private val daemon = MatterBridged("tcp://127.0.0.1:1884")
    private val cloud = CloudStandIn()
    private val app get() = RuntimeEnvironment.getApplication()
    private var controller: ServiceController<MatterBridgeService>? = null

    @Before
    fun start() {
        // Points the panel's cloud calls at the local cloud; cleared in stop() so no later test
        // inherits it.
        System.setProperty("panel.cloud", cloud.baseUrl())
        val intent = Intent(app, ServiceHubService::class.java)
        val hub = Robolectric.buildService(ServiceHubService::class.java, intent).create().get()
        // Binding to ServiceHubService resolves to this hub, which is where the bridge service
        // must put its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ServiceHubService::class.java), hub.onBind(intent))
        daemon.start()
    }

    @After
    fun stop() {
        // Null when the test failed before building the service.
        controller?.destroy()
        daemon.stop()
        cloud.stop()
        System.clearProperty("panel.cloud")
    }

    @Test
    fun startRegistersBinderAndConnectsToTheDaemon() {
        val intent = Intent("com.galrenex.matterbridge.START_SERVICE")
        // Flags 0 and start id 1, as a first start delivered by the system.
        controller = Robolectric.buildService(MatterBridgeService::class.java, intent).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 20_000
        // Both are needed: a connected client alone does not prove the binder reached the hub. The
        // main looper is idled each round so queued work runs.
        while (!MatterBridgeManager.mqttManager.isMqttConnected() || ServiceHub.getInstance()?.getMatterBridgeService() == null) {
            check(System.currentTimeMillis() < end) { "bridge not started" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Same object, not merely an equal one: the hub must hold the binder onBind returns.
        assertSame(controller!!.get().onBind(intent), ServiceHub.getInstance()!!.getMatterBridgeService()!!.asBinder())
    }
}
