package com.galrenex.syncdevicestoha

import android.os.Looper
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import java.lang.reflect.Proxy
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.CopyOnWriteArrayList
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The cloud's HA LAN scan: a Home Assistant announced on this machine's mDNS is found and reported back over the websocket. */
@RunWith(RobolectricTestRunner::class)
class HALanDiscoveryTest {
    private var controller: ServiceController<SyncDevicesToHAService>? = null
    private var homeAssistant: JmDNS? = null

    @After
    fun stop() {
        controller?.destroy()
        homeAssistant?.close()
        ServiceManager.webSocketService = null
    }

    @Test
    fun announcedHomeAssistantIsReported() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        val reported = CopyOnWriteArrayList<Map<*, *>>()
        // Only isConnected and reportDeviceMessage are answered. args[2] is the reported map, and
        // every other call gets null.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            when (method.name) {
                "isConnected" -> true
                "reportDeviceMessage" -> JSONObject().put("error", 0).also { reported += args[2] as Map<*, *> }
                else -> null
            }
        } as IWebSocketService
        // The LAN address the panel browses on: its first non-loopback IPv4 address.
        val lan = NetworkInterface.getNetworkInterfaces().asSequence().flatMap { it.inetAddresses.asSequence() }
            .first { !it.isLoopbackAddress && it is Inet4Address }
        // Binds mDNS to the LAN address the panel browses on.
        homeAssistant = JmDNS.create(lan, "homeassistant-test").apply {
            // The Home Assistant service type on port 8123, with a TXT base_url.
            registerService(ServiceInfo.create("_home-assistant._tcp.local.", "Home Test", 8123, "base_url=http://${lan.hostAddress}:8123"))
        }
        controller = Robolectric.buildService(SyncDevicesToHAService::class.java).create()

        // "duration" is passed through as given. The test waits up to 30 s on its own.
        controller!!.get().handleSearchHALan(app, JSONObject().put("scanHA", true).put("duration", 60))

        // The port is reported as a string, not a number.
        val expected = mapOf("name" to "Home Test", "ip" to lan.hostAddress, "port" to "8123")
        val end = System.currentTimeMillis() + 30_000
        // Passes once any report's HAList holds an entry equal to expected.
        while (reported.none { (it["HAList"] as? List<*>)?.contains(expected) == true }) {
            check(System.currentTimeMillis() < end) { "not reported in time: $reported" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
