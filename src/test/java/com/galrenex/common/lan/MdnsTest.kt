/*
 * Checks the panel's LAN service discovery end to end under Robolectric. In the first test, the
 * registered NSD service is republished with real JmDNS on a LAN address and must be browsed back
 * with its TXT data. In the second, two browsers of one service type must be removable
 * independently. Both tests clear MdnsManager's JmDNS in finally, because that state is shared
 * between tests.
 */
package com.galrenex.common.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.lan.register_mdns.RegisterMdnsManager
import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.concurrent.CopyOnWriteArrayList
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import javax.jmdns.impl.JmDNSImpl
import javax.jmdns.impl.ServiceEventImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The panel's eWeLink LAN service: RegisterMdnsManager registers it with the system's NSD service (Robolectric's), which
 * the test publishes on this machine's mDNS as the system's responder would; MdnsManager browses and resolves it.
 * JmDNS reports a service as resolved once it has its SRV and address, before its TXT record may have come (the
 * earlier flaky version took that first event), and again when the TXT comes: the test waits for the event with TXT.
 */
@RunWith(RobolectricTestRunner::class)
class MdnsTest {
    @Test
    fun announcedServiceIsBrowsedWithTxt() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        // A per-run image id makes the expected TXT value unique, so an announcement left on the
        // network by an earlier run cannot satisfy the wait below. The TXT is expected to carry
        // the id without the _2 suffix stored here.
        val image = "img${System.nanoTime()}"
        SecureConfigManager.putString("MAIN_SCREEN_DIY_BKIMAGE_ID", "${image}_2")
        // Empty here: the device id is part of the licence, which stays empty on this machine.
        val panel = StaticDataManager.getDeviceID()

        RegisterMdnsManager.init(context)

        val nsd = shadowOf(context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        // The registration is looked up with a fresh NsdServiceInfo that has the expected name and
        // type. A null listener means RegisterMdnsManager registered nothing matching.
        val listener = nsd.getRegistrationListener(NsdServiceInfo().apply { serviceName = "eWeLink_$panel"; serviceType = "_ewelink._tcp." })
        assertNotNull("not registered", listener)
        val registered = nsd.getRegisteredServiceInfo(listener)!!
        // Takes the first non-loopback IPv4 address. first throws NoSuchElementException on a
        // machine with none, so this test needs a network interface.
        val lan = NetworkInterface.getNetworkInterfaces().asSequence().flatMap { it.inetAddresses.asSequence() }
            .first { !it.isLoopbackAddress && it is Inet4Address }
        val responder = JmDNS.create(lan, "system-nsd")
        try {
            // NSD attributes are byte arrays, so they are turned into strings for the JmDNS text
            // record.
            responder.registerService(ServiceInfo.create("_ewelink._tcp.local.", registered.serviceName, registered.port, 0, 0,
                registered.attributes.mapValues { String(it.value) }))

            // Copy-on-write because JmDNS calls back on its own threads while the loop below reads
            // the list.
            val resolved = CopyOnWriteArrayList<LanServiceData>()
            MdnsManager.addJmdnsListener(context, listOf("_ewelink._tcp.local."), object : MdnsManager.CKServiceListener {
                override fun serviceResolved(lanServiceData: LanServiceData) { resolved += lanServiceData }
                override fun serviceRemoved(lanServiceData: LanServiceData) {}
                override fun cleanLanStatusCallback() {}
            })

            val data1 = "{\"mainBackImg\":\"$image\"}"
            val end = System.currentTimeMillis() + 60_000
            var found: LanServiceData? = null
            while (found == null) {
                // Polls every 50 ms for up to 60 s. On timeout, check throws IllegalStateException
                // listing every service resolved so far.
                check(System.currentTimeMillis() < end) { "not resolved with its TXT in time: $resolved" }
                found = resolved.firstOrNull { it.txt["data1"] == data1 }
                Thread.sleep(50)
            }
            // The host address compared is the first one without a colon, which skips IPv6
            // addresses. The expected id is the empty device id read above.
            assertEquals(listOf("eWeLink_$panel", 8081, panel, "nspannelpro", lan.hostAddress),
                listOf(found.name, found.port, found.txt["id"], found.txt["type"], found.hostAddresses.firstOrNull { !it.contains(":") }))
        } finally {
            MdnsManager.clearJmDNS(true)
            responder.close()
        }
    }

    /** HA sync and web shortcuts both browse _home-assistant: each one's removal takes off its own listener only. */
    @Test
    fun removalTakesOffOnlyItsOwnListener() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val type = "_home-assistant._tcp.local."
        val heard = CopyOnWriteArrayList<String>()
        fun listener(name: String) = object : MdnsManager.CKServiceListener {
            override fun serviceResolved(lanServiceData: LanServiceData) {}
            override fun serviceRemoved(lanServiceData: LanServiceData) { heard += name }
            override fun cleanLanStatusCallback() {}
        }
        // A loopback JmDNS serves only as the event source for the removal event built below.
        // Nothing is announced on it.
        val source = JmDNS.create(InetAddress.getLoopbackAddress(), "source") as JmDNSImpl
        try {
            val ha = MdnsManager.addJmdnsListener(context, listOf(type), listener("ha"))
            val shortcut = MdnsManager.addJmdnsListener(context, listOf(type), listener("shortcut"))
            // After this sequence only "ha again" remains registered. "ha" and "shortcut" were
            // removed through their own handles, while the listener added later for the same
            // service type survives.
            MdnsManager.removeJmdnsListener(ha)
            MdnsManager.addJmdnsListener(context, listOf(type), listener("ha again"))
            MdnsManager.removeJmdnsListener(shortcut)

            // The removal is delivered straight to the service listener MdnsManager creates,
            // without going through the network. The names heard are therefore exactly the
            // listeners still registered.
            MdnsManager.createServiceListener().serviceRemoved(ServiceEventImpl(source, type, "ha", ServiceInfo.create(type, "ha", 8123, "")))
            assertEquals(listOf("ha again"), heard)
        } finally {
            MdnsManager.clearJmDNS(true)
            source.close()
        }
    }
}
