/*
 * Runs the Matter bridge end to end inside one Robolectric process: a local matter-bridged daemon
 * on a TCP port, the bridge's MQTT client connected to it, and the panel's manager services, each
 * bound through its own intent. Each test stores plug1 and has the bridge service sync it, which
 * yields the bridge's binder. The tests then read the daemon's view of the device, drive status
 * from the panel side and send control from the daemon side. Waits go through until, which idles
 * the main looper while it polls. Teardown undoes the MQTT link, the daemon and the shared status
 * a test leaves behind.
 */
package com.galrenex.matterbridge

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.fabric.FabricManagerService
import com.galrenex.common.manager.operator.OperatorManagerService
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManagerService
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManagerService
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceHubService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.UIID174Converter
import com.galrenex.matterbridge.converters.UIID177Converter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.service.MatterBridgeService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import matterbridged.MatterBridged
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Sync to Matter: the main process asks the bridge service to sync a device row; matter-bridged bridges it and the panel relates it; then its status flows both ways. */
@RunWith(RobolectricTestRunner::class)
class DeviceSyncTest {
    /**
     * Started in start before the MQTT launch, and stopped in stop only after the MQTT client is
     * destroyed.
     */
    private val daemon = MatterBridged("tcp://127.0.0.1:1884")
    private val app get() = RuntimeEnvironment.getApplication()

    private fun serve(serviceClass: Class<out Service>) {
        val intent = Intent(app, serviceClass)
        // Creates the service through its lifecycle and takes the binder it returns for this
        // intent.
        val binder = Robolectric.buildService(serviceClass, intent).create().get().onBind(intent)
        // By its own intent: the plain default binder would answer every bind with the last service set.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, serviceClass), binder)
    }

    /** Binding completes on the main looper, so it is idled while [done] is awaited. */
    private fun until(done: () -> Boolean) {
        // Polls every 50 ms for up to 20 seconds. Past the deadline, check throws
        // IllegalStateException with "not done in time".
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "not done in time" }
            // Runs the queued main-looper work, where bind callbacks land, before each new check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Before
    fun start() {
        MatterBridgeService.applicationContext = app
        SecureConfigManager.initialize(app) // as the app's Application does in every process
        // Each service is registered under its own intent, so a later bind to that intent gets
        // that service's binder.
        serve(ServiceHubService::class.java)
        serve(RelatedDevicesManagerService::class.java)
        serve(SupportMatterSubDevicesManagerService::class.java)
        serve(FabricManagerService::class.java)
        serve(OperatorManagerService::class.java)
        daemon.start()
        runBlocking { MatterBridgeManager.launchMqtt() }
        // Setup blocks until the bridge's MQTT client reports a connection, so no test starts on a
        // link that is still opening.
        until { MatterBridgeManager.mqttManager.isMqttConnected() }
    }

    @After
    fun stop() {
        // The client is destroyed before the daemon it is connected to. The web socket service is
        // reset so one test's proxy does not reach the next. plug1's status is cleared because
        // statusChangeFlowsBothWays seeds it.
        MatterBridgeManager.mqttManager.destroy()
        daemon.stop()
        ServiceManager.webSocketService = null
        DeviceStatusManager.clearDeviceStatusByDeviceId("plug1")
    }

    /** The main process asks the bridge service to sync the row of plug1 (uiid 1); the bridge is returned once that is done. */
    private fun syncPlug(): IMatterBridgeService {
        val repository = DeviceRepository.getInstance(app)
        // The row is stored before the bridge is created. The bridge then gets the repository
        // through its binder, as another process would.
        runBlocking { repository.saveDevices(listOf(DeviceEntity("plug1", "switch", "Plug", uiId = 1, denyFeatures = emptyList()))) }
        val intent = Intent(app, MatterBridgeService::class.java)
        val bridge = IMatterBridgeService.Stub.asInterface(Robolectric.buildService(MatterBridgeService::class.java, intent).create().get().onBind(intent))
        bridge.registerDeviceRepositoryBinder(repository.asBinder())

        val synced = CompletableDeferred<Boolean>()
        // The callback completes the deferred on either outcome. The wait below covers both, and
        // the assert then demands a resolve.
        bridge.handleDeviceMatterSync("plug1", true, object : IPromiseCallback.Stub() {
            override fun onResolve() { synced.complete(true) }
            override fun onReject() { synced.complete(false) }
        })
        until { synced.isCompleted }
        assertTrue(synced.getCompleted())
        return bridge
    }

    @Test
    fun deviceRowBecomesBridgedDevice() {
        syncPlug()

        val device = daemon.bridgedDevice("plug1")
        // The switch-type row with uiid 1 reaches the daemon with display category plug.
        assertEquals("plug", device.getJSONObject("information").getString("displayCategory"))
        // Runs on an IO worker while until idles the main looper, where binding completes.
        val related = CoroutineScope(Dispatchers.IO).async { RelatedDevicesManager.getInstance(app).isDeviceRelated("plug1") }
        until { related.isCompleted }
        assertTrue(related.getCompleted())
    }

    /** A status change flows both ways: the panel's reaches matter-bridged, a controller's reaches the device's control path (the cloud, the plug not being on the LAN). */
    @Test
    fun statusChangeFlowsBothWays() {
        val sent = CompletableDeferred<Pair<Any?, Any?>>()
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            if (method.name == "requestRelationalDeviceStatusChange") 0.also { sent.complete(args[0] to args[1]) } else null
        } as IWebSocketService
        // plug1 already has switch off before the sync, so the later switch to on is a real
        // change.
        DeviceStatusManager.init(app)
        DeviceStatusManager.updateDeviceStatus("plug1", true, mapOf("switch" to "off"))
        // The status manager's binder is registered after the sync, so the bridge hears later
        // status changes of the bridged plug1.
        syncPlug().registerDeviceStatusManagerBinder(DeviceStatusManager.asBinder())

        DeviceStatusManager.updateDeviceStatus("plug1", true, mapOf("switch" to "on"))
        // The panel's switch on arrives at the daemon as power.powerState on.
        until { daemon.bridgedDevice("plug1").getJSONObject("states").optJSONObject("power")?.optString("powerState") == "on" }

        // A controller sets powerState off through the daemon, and control must return a result.
        assertNotNull(daemon.control("plug1", "power", null, """{"powerState":"off"}"""))
        until { daemon.bridgedDevice("plug1").has("lastControl") }
        assertTrue(daemon.bridgedDevice("plug1").getJSONObject("lastControl").getBoolean("received"))
        // The controller's powerState off went out through the web socket as switch off for plug1.
        // getCompleted throws if no such call was made.
        assertEquals("plug1" to mapOf("switch" to "off"), sent.getCompleted())
    }

    /** The six-key (uiid 174) and three-key (uiid 177) buttons declare battery, so a changed battery level becomes a battery status. */
    @Test
    fun buttonBatteryChangeBecomesStatus() = runBlocking {
        val battery = listOf(MqttStatus(CapabilityMap.battery.name, state = mapOf("battery" to 80)))
        // Both maps carry the same battery level of 80, and each converter must yield the same
        // single battery status.
        assertEquals(battery, UIID174Converter().convertDeviceStatusToMqttStatusList("button1", mapOf("battery" to 80), mapOf("battery" to 80)))
        assertEquals(battery, UIID177Converter().convertDeviceStatusToMqttStatusList("button1", mapOf("battery" to 80), mapOf("battery" to 80)))
    }
}
