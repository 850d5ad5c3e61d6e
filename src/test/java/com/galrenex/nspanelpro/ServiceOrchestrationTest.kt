package com.galrenex.nspanelpro

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cloud.CloudStandIn
import com.galrenex.bthome.BTHomeProxyService
import com.galrenex.bthome.BTHomeService
import com.galrenex.common.manager.fabric.FabricManagerService
import com.galrenex.common.manager.operator.OperatorManagerService
import com.galrenex.common.manager.related_devices.RelatedDevicesManagerService
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManagerService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceHubService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.ewelinklan.EWeLinkLanService
import com.galrenex.group.GroupService
import com.galrenex.hue.HueService
import com.galrenex.localscene.LocalSceneService
import com.galrenex.matterbridge.service.MatterBridgeService
import com.galrenex.matterhub.MatterHubService
import com.galrenex.nspanelpro.service.starter.ServiceStarter
import com.galrenex.nspanelpro.ui.BehindGate
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.CircularPagerAdapter
import com.galrenex.nspanelpro.ui.waitUntil
import com.galrenex.nspanelpro.utils.AppLauncher
import com.galrenex.openserver.OpenServerService
import com.galrenex.ota.service.OtaService
import com.galrenex.syncdevicestoha.SyncDevicesToHAService
import com.galrenex.synchatomatter.SyncHAToMatterService
import com.galrenex.thermostatsystem.service.ThermostatSystemService
import com.galrenex.websocket.WebSocketProxyService
import com.galrenex.websocket.WebSocketService
import com.galrenex.zigbee.ZigbeeProxyService
import com.galrenex.zigbee.ZigbeeService
import cube.CubeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Service orchestration behind the licence gate: startApp stops at the panel entity (its UI id comes only from licence
 * slot 7, empty on the device stand-in); the launcher's steps after it start and bind every module's service into
 * ServiceManager, with the broker, the Zigbee bridge and the cloud stand-in up, and the home pager loads.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceOrchestrationTest : BehindGate() {
    private val app = RuntimeEnvironment.getApplication()
    private val cloud = CloudStandIn()
    private val bridge = CubeBridge("tcp://127.0.0.1:1884", null)
    /**
     * Keyed by component, so deliverStarts hands each started intent to the one instance created
     * for it.
     */
    private val services = mutableMapOf<ComponentName, ServiceController<out Service>>()
    /**
     * Kept in a field so stop() can release the services even when the test fails before its end.
     */
    private var launcher: AppLauncher? = null

    /** What the system does for the app's binds and starts: creates each service once, hands its binder to a bind of its intent, delivers its starts. */
    private fun systemServices() = listOf(OtaService::class.java, ServiceHubService::class.java, OperatorManagerService::class.java,
        FabricManagerService::class.java, RelatedDevicesManagerService::class.java, SupportMatterSubDevicesManagerService::class.java,
        WebSocketService::class.java, EWeLinkLanService::class.java, MatterHubService::class.java, MatterBridgeService::class.java,
        ZigbeeService::class.java, LocalSceneService::class.java, OpenServerService::class.java, HueService::class.java, GroupService::class.java,
        SyncDevicesToHAService::class.java, BTHomeService::class.java, SyncHAToMatterService::class.java, ThermostatSystemService::class.java,
    ).forEach { cls ->
        val intent = Intent(app, cls)
        val controller = Robolectric.buildService(cls, intent).create()
        // onBind runs once here, and every later bind of this intent gets the same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, controller.get().onBind(intent))
        services[intent.component!!] = controller
    }

    /**
     * Drains the starts Robolectric queued instead of delivering. Start ids count from 1 in each
     * call, and a start for a component not in services is dropped.
     */
    private fun deliverStarts() {
        var id = 0
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            services[intent.component]?.get()?.onStartCommand(intent, 0, ++id)
        }
    }

    @Test
    fun stepsAfterTheGateBindEveryServiceAndLoadTheHomePager() {
        System.setProperty("panel.cloud", cloud.baseUrl())
        bridge.start()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val launcher = MainActivity::class.java.getDeclaredField("launcher").apply { isAccessible = true }.get(host) as AppLauncher
        this.launcher = launcher
        // startApp runs off the test thread, and only its completion is polled.
        val started = CoroutineScope(Dispatchers.IO).async { launcher.startApp() }
        waitUntil("startApp") { started.isCompleted }
        // The expected stop at the gate: the empty licence slot 7 fails to parse as a number.
        assertTrue(runCatching { runBlocking { started.await() } }.exceptionOrNull() is NumberFormatException)

        // The services are created only after startApp has stopped, just before the launcher's
        // later steps bind and start them.
        systemServices()
        // Calls the launcher's private start<name>Service(Context) with the host. A name with no
        // such method throws.
        fun start(name: String) = { AppLauncher::class.java.getDeclaredMethod("start${name}Service", Context::class.java).apply { isAccessible = true }.invoke(launcher, host); Unit }
        // Each proxy service is started right after the service it fronts, in the launcher's
        // order.
        listOf({ ServiceStarter.startAllService(host) }, { ServiceHub.startService(host) }, start("WebSocket"), { WebSocketProxyService.startWebSocketProxyService(host) },
            start("EWeLinkLan"), start("MatterHub"), start("MatterBridge"), start("Zigbee"), { ZigbeeProxyService.startZigbeeProxyService(host) },
            start("LocalScene"), start("OpenServer"), start("Hue"), start("Group"), start("SyncDevicesToHA"), start("BTHome"),
            { BTHomeProxyService.startBTHomeProxyService(host) }, start("SyncHAToMatter"), start("ThermostatSystem")).forEach { it() }
        deliverStarts()

        // Binding completes asynchronously, so every ServiceType is polled until bound.
        waitUntil("every service bound") { ServiceType.values().all { ServiceManager.isServiceBound(it) } }
        // The === check makes sure ServiceManager holds the created instance itself, not a second
        // one.
        ServiceType.values().forEach { type ->
            assertTrue("$type", services.values.any { it.get() === ServiceManager.getService<Any>(type) })
        }
        runBlocking { MatterBridgeService.getSecurityManager() } // the last of the binders the launcher hands to the Matter bridge

        // Run as the activity would once the licence is held, with no saved state.
        MainActivity::class.java.getDeclaredMethod("onLoadMainActivity", Bundle::class.java).apply { isAccessible = true }.invoke(host, null)
        waitUntil("home pager") { MainActivity.launcherProcess.finishedLoadMainActivity }
        assertEquals(listOf("main", "thingList"), (host.viewPager2.adapter as CircularPagerAdapter).getCurrentShowableList())
    }

    @After
    fun stop() {
        // Released before the services are destroyed, so the launcher unbinds from live services.
        launcher?.releaseServices()
        // runCatching lets one failing destroy still leave the rest, the bridge and the cloud to
        // stop.
        services.values.forEach { runCatching { it.destroy() } }
        bridge.stop()
        cloud.stop()
        System.clearProperty("panel.cloud")
    }
}
