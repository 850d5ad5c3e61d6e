/*
 * Drives the app's discovery modules from a JS-side host and plays the network or the system's NSD
 * service around them. Advertising and scanning meet on this machine's real mDNS through a JmDNS
 * responder. The Matter browse is fed by hand through Robolectric's NSD shadow. The LAN search is
 * answered by a UDP socket bound on the port the panel queries. Each test builds its own JsHost,
 * runs module methods through it and reads the events those methods emit, with main-looper idling
 * after a registration so queued work reaches the NSD shadow before the test reads it.
 */
package com.veltaFen

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Discovery (mDNS, the IP camera's LAN search): multicast and broadcast on this machine's network need a real
 * network interface, so this class does not run in a network namespace of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactBridge::class, ShadowNativeMap::class, ShadowReadableNativeMap::class, ShadowWritableNativeMap::class,
    ShadowNativeArray::class, ShadowReadableNativeArray::class, ShadowWritableNativeArray::class])
class MdnsJobsTest {
    /**
     * JS advertises the panel's service (MdnsServerModule registers it with the system's NSD service, Robolectric's;
     * the test publishes it on this machine's mDNS as the system's responder would); RNReactNativeCkMdns's scan finds
     * and resolves it with its TXT.
     */
    @Test
    fun advertisedServiceIsScannedWithItsTxt() {
        val js = JsHost()
        // The nanoTime suffix makes the name unique, because the service is published on the real
        // LAN, where an earlier run or another machine could still hold the same name.
        val name = "panel-rn3-${System.nanoTime()}"
        js.run(js.module("MdnsServerModule"), "createMdnsServer", name, "_rn3panel._tcp.", 8181, JavaOnlyMap.of("id", "p1", "ver", "2"))
        shadowOf(Looper.getMainLooper()).idle()
        val nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE) as NsdManager)
        // Looks the registration up by name and type; each !! fails the test here if
        // MdnsServerModule did not register the service.
        val registered = nsd.getRegisteredServiceInfo(
            nsd.getRegistrationListener(NsdServiceInfo().apply { serviceName = name; serviceType = "_rn3panel._tcp." })!!)!!

        val responder = JmDNS.create()
        val scanner = js.module("RNReactNativeCkMdns")
        try {
            // Republishes exactly what was registered, with the domain appended to the type, the
            // TXT values turned from bytes into strings, and weight and priority left at 0.
            responder.registerService(ServiceInfo.create("_rn3panel._tcp.local.", registered.serviceName, registered.port, 0, 0,
                registered.attributes.mapValues { String(it.value) }))
            // The scanner takes the service type in three parts, without the leading underscores.
            js.run(scanner, "scan", "rn3panel", "tcp", "local.")

            // JmDNS may report the service resolved before its TXT has come: wait for the report with the TXT
            val found = js.event("RNCKMdnsResolved") { it["name"] == name && (it["txt"] as Map<*, *>).isNotEmpty() }
            // The port goes through Number so the check holds whichever numeric type the event
            // carries.
            assertEquals(listOf(8181, mapOf("id" to "p1", "ver" to "2")), listOf((found["port"] as Number).toInt(), found["txt"]))
        } finally {
            // Stopping the scan and closing the responder in finally keeps neither the browse nor
            // the published service alive after a failure.
            js.run(scanner, "stop")
            responder.close()
        }
    }

    /** JS withdraws the panel's advertisement, then the app goes to the background: the pause does not withdraw it again (the system would throw). */
    @Test
    fun withdrawnAdvertisementSurvivesHostPause() {
        val js = JsHost()
        val mdns = js.module("MdnsServerModule")
        js.run(mdns, "createMdnsServer", "panel-rn3-pause", "_rn3panel._tcp.", 8181, JavaOnlyMap.of("id", "p1"))
        shadowOf(Looper.getMainLooper()).idle()
        js.run(mdns, "inActiveService")

        // The pause comes after the withdrawal; the null lookup below shows that no registration
        // is left for that name and type.
        js.onHostPause()
        val nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE) as NsdManager)
        assertNull(nsd.getRegistrationListener(NsdServiceInfo().apply { serviceName = "panel-rn3-pause"; serviceType = "_rn3panel._tcp." }))
    }

    /**
     * JS browses for Matter devices: found ones are resolved one at a time, and one that fails to resolve does not stop
     * the next one from being resolved and reported with its TXT (SEARCH_MATTER_DEVICE). The test plays the system's
     * NSD service (Robolectric's).
     */
    @Test
    fun matterBrowseGoesOnAfterAFailedResolve() {
        val js = JsHost()
        js.run(js.module("MdnsServerModule"), "startDiscoverMatter")
        val nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE) as NsdManager)
        // single() asserts that exactly one browse was started for the Matter type.
        val browse = nsd.getDiscoveryListeners("_matter._tcp.")!!.single()
        val first = NsdServiceInfo().apply { serviceName = "A1B2C3D4-0000000000000001"; serviceType = "_matter._tcp." }
        val second = NsdServiceInfo().apply { serviceName = "A1B2C3D4-0000000000000002"; serviceType = "_matter._tcp." }
        // Both services are found before either is resolved, so the second has to wait its turn
        // behind the first.
        browse.onServiceFound(first)
        browse.onServiceFound(second)

        // Failing the first resolve is what must let the queue move on; checkNotNull below fails
        // with its message if the second never got a resolve listener.
        nsd.getResolveListeners(first)!!.single().onResolveFailed(first, NsdManager.FAILURE_INTERNAL_ERROR)
        val next = checkNotNull(nsd.getResolveListeners(second)) { "the next found service is not resolved" }.single()
        // The resolved info carries port 5540 and one TXT attribute, which the event must pass on
        // as a string map under textRecord.
        next.onServiceResolved(second.apply { port = 5540; setAttribute("VP", "65521+32768") })
        assertEquals(mapOf("VP" to "65521+32768"), js.event("SEARCH_MATTER_DEVICE") { it["serviceName"] == second.serviceName }["textRecord"])
    }

    /**
     * JS starts a LAN search: a camera on this machine answers the panel's broadcast query (start code 18521 sent
     * high byte first; the answer has it low byte first, the camera's IP at byte 4 and its DID at byte 256), and JS
     * gets LAN_SEARCH_RESULT with both; the search ends after its four queries.
     */
    @Test
    fun lanSearchReportsTheAnsweringCamera() {
        val js = JsHost()
        // SO_REUSEADDR only counts if it is set before binding, so the socket is created unbound
        // and bound by hand.
        DatagramSocket(null).use { camera ->
            camera.reuseAddress = true
            // A 30 s receive timeout makes a missing query fail the test with an exception instead
            // of hanging it.
            camera.soTimeout = 30_000
            camera.bind(InetSocketAddress(18523))
            val search = js.call(js.module("CustomCameraModule"), "startSearchLan")

            val query = DatagramPacket(ByteArray(16), 16)
            // Skips any other datagram reaching the port until the 4-byte query arrives: 18521 is
            // 0x4859, so sent high byte first it starts 0x48, 0x59.
            do camera.receive(query) while (query.length != 4 || query.data[0] != 0x48.toByte() || query.data[1] != 0x59.toByte())
            // The 280-byte answer starts with the same code low byte first (0x59, 0x48) and holds
            // the IP as ASCII from byte 4 and the DID from byte 256; every other byte stays zero.
            val answer = ByteArray(280).also {
                it[0] = 0x59; it[1] = 0x48
                "192.168.7.20".toByteArray().copyInto(it, 4)
                "ABCD-123456-WXYZE".toByteArray().copyInto(it, 256)
            }
            // The answer goes back to the address and port the query came from.
            camera.send(DatagramPacket(answer, answer.size, query.socketAddress))

            assertEquals(mapOf("did" to "ABCD-123456-WXYZE", "ip" to "192.168.7.20"), js.event("LAN_SEARCH_RESULT"))
            // Waits up to 30 s for startSearchLan's own result, "0", which it gives when the
            // search ends.
            assertEquals("0", search.get(30, TimeUnit.SECONDS))
        }
    }
}
