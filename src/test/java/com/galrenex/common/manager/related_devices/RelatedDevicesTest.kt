/*
 * Binds the related-devices and supported-sub-devices managers through their Android services and
 * checks what they report once the cloud connects. A dynamic proxy stands in for
 * IWebSocketService: it records each reported map and keeps the connect-status callbacks, so the
 * test can fire connected itself. reportAfter makes the writes and waits for them to land. It then
 * drops earlier reports and brings the connection up, so the map it returns comes from that
 * connection. The last test checks that destroying a service removes its connect listener.
 */
package com.galrenex.common.manager.related_devices

import android.content.Intent
import com.galrenex.common.manager.bindTo
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManager
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManagerService
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Devices related to Matter and the supported sub-devices are kept by their services and reported when the cloud connects. */
@RunWith(RobolectricTestRunner::class)
class RelatedDevicesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Thread-safe lists, because the proxy can be called on other threads while the IO coroutine
     * polls these lists.
     */
    private val reported = CopyOnWriteArrayList<Map<*, *>>()
    private val connects = CopyOnWriteArrayList<ConnectStatusCallback>()

    @Before
    fun cloud() {
        // Installed before each test, so every manager talks to the recording proxy; any method
        // not handled returns null. registerConnectStatusListener returns a lambda that removes
        // the callback again.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            when (method.name) {
                "reportDeviceMessage" -> JSONObject().put("error", 0).also { reported += args[2] as Map<*, *> }
                "registerConnectStatusListener" -> (args[0] as ConnectStatusCallback).let { callback -> connects += callback; { connects.remove(callback); Unit } }
                else -> null
            }
        } as IWebSocketService
    }

    /** Runs [writes] off the main thread as another process would, waits for [written], then brings the cloud connection up. */
    private fun reportAfter(written: () -> Boolean, writes: () -> Unit): Map<*, *> = runBlocking(Dispatchers.IO) {
        // The writes may land asynchronously, so the given condition is polled every 20 ms, for at
        // most 10 s, before the connection is raised.
        writes()
        withTimeout(10_000) { while (!written()) delay(20) }
        // Reports sent before this point are dropped, so only a report sent after the connection
        // is checked.
        reported.clear()
        // single() also fails unless exactly one connect listener is registered at this point.
        connects.single().connected()
        withTimeout(10_000) { while (reported.isEmpty()) delay(20) }
        // The last report is used in case the connection produces more than one.
        reported.last()
    }

    @Test
    fun relatedDevicesReported() {
        val related = bindTo(RelatedDevicesManagerService::class.java) { RelatedDevicesManager.getInstance(context) }
        // Registers the connect listener that reportAfter fires later.
        related.startAutoReport()
        // Waiting for hue1, the last device added, before connecting; sw1 is added and then
        // removed, so it must not appear in the report.
        val report = reportAfter({ related.isDeviceRelated("hue1") }) {
            related.addRelateDevice("sw1", false)
            related.addRelateDevice("zb1", true)
            related.removeRelateDevice("sw1")
            related.addRelateDevice("hue1", false)
        }
        assertEquals(setOf("zb1", "hue1"), (report["relatedDevices"] as List<*>).toSet())
    }

    @Test
    fun supportedSubDevicesReported() {
        val supported = bindTo(SupportMatterSubDevicesManagerService::class.java) { SupportMatterSubDevicesManager.getInstance(context) }
        supported.startAutoReport()
        val report = reportAfter({ supported.isSupportMatterSync("c") }) {
            // The list is replaced whole with a and b, then a is removed and c is added, which
            // leaves b and c.
            supported.replaceAllDeviceIds(listOf("a", "b"))
            supported.removeSupportMatterSubDevice("a")
            supported.addSupportMatterSubDevice("c")
        }
        assertEquals(setOf("b", "c"), (report["supportMatterSubDevices"] as List<*>).toSet())
    }

    @Test
    fun destroyedServiceLeavesNoConnectListener() {
        // Built and bound by hand rather than through bindTo, so the test can drive the service's
        // destroy itself.
        val service = Robolectric.buildService(RelatedDevicesManagerService::class.java).create()
        (service.get().onBind(Intent()) as IRelatedDevicesManager).startAutoReport()
        // startAutoReport on the bound interface has registered exactly one listener with the
        // proxy.
        assertEquals(1, connects.size)
        service.destroy()
        assertEquals(emptyList<ConnectStatusCallback>(), connects)
    }
}
