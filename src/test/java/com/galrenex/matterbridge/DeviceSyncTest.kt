package com.galrenex.matterbridge

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManagerService
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ServiceHubService
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.service.MatterBridgeService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import matterbridged.MatterBridged
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sync to Matter: the main process asks the bridge service to sync a device row; matter-bridged bridges it and the panel relates it. */
@RunWith(RobolectricTestRunner::class)
class DeviceSyncTest {
    private val daemon = MatterBridged("tcp://127.0.0.1:1884")
    private val app get() = RuntimeEnvironment.getApplication()

    private fun serve(serviceClass: Class<out Service>) {
        val intent = Intent(app, serviceClass)
        val binder = Robolectric.buildService(serviceClass, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, serviceClass), binder)
    }

    /** Binding completes on the main looper, so it is idled while [done] is awaited. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Before
    fun start() {
        MatterBridgeService.applicationContext = app
        serve(ServiceHubService::class.java)
        serve(RelatedDevicesManagerService::class.java)
        daemon.start()
        runBlocking { MatterBridgeManager.launchMqtt() }
        until { MatterBridgeManager.mqttManager.isMqttConnected() }
    }

    @After
    fun stop() {
        MatterBridgeManager.mqttManager.destroy()
        daemon.stop()
    }

    @Test
    fun deviceRowBecomesBridgedDevice() {
        val repository = DeviceRepository.getInstance(app)
        runBlocking { repository.saveDevices(listOf(DeviceEntity("plug1", "switch", "Plug", uiId = 1, denyFeatures = emptyList()))) }
        val intent = Intent(app, MatterBridgeService::class.java)
        val bridge = IMatterBridgeService.Stub.asInterface(Robolectric.buildService(MatterBridgeService::class.java, intent).create().get().onBind(intent))
        bridge.registerDeviceRepositoryBinder(repository.asBinder())

        val synced = CompletableDeferred<Boolean>()
        bridge.handleDeviceMatterSync("plug1", true, object : IPromiseCallback.Stub() {
            override fun onResolve() { synced.complete(true) }
            override fun onReject() { synced.complete(false) }
        })
        until { synced.isCompleted }
        assertTrue(synced.getCompleted())

        val device = daemon.bridgedDevice("plug1")
        assertEquals("plug", device.getJSONObject("information").getString("displayCategory"))
        val related = CoroutineScope(Dispatchers.IO).async { RelatedDevicesManager.getInstance(app).isDeviceRelated("plug1") }
        until { related.isCompleted }
        assertTrue(related.getCompleted())
    }
}
