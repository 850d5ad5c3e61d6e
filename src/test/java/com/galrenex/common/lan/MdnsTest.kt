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
import java.net.NetworkInterface
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The panel's eWeLink LAN service: RegisterMdnsManager registers it with the system's NSD service (Robolectric's),
 * which here publishes it on this machine's mDNS; DradeLiaManager browses the LAN and resolves it with its TXT record.
 */
@RunWith(RobolectricTestRunner::class)
class MdnsTest {
    @Test
    fun announcedServiceIsBrowsed() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        SecureConfigManager.putString("MAIN_SCREEN_DIY_BKIMAGE_ID", "img7_2")
        val panel = StaticDataManager.getDeviceID()

        RegisterMdnsManager.init(context)

        val nsd = shadowOf(context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val listener = nsd.getRegistrationListener(NsdServiceInfo().apply { serviceName = "eWeLink_$panel"; serviceType = "_ewelink._tcp." })
        assertNotNull("not registered", listener)
        val registered = nsd.getRegisteredServiceInfo(listener)!!
        // The system's mDNS responder: the registration goes out on the LAN address the panel browses on.
        val lan = NetworkInterface.getNetworkInterfaces().asSequence().flatMap { it.inetAddresses.asSequence() }
            .first { !it.isLoopbackAddress && it is Inet4Address }
        val responder = JmDNS.create(lan, "system-nsd")
        try {
            responder.registerService(ServiceInfo.create("_ewelink._tcp.local.", registered.serviceName, registered.port, 0, 0,
                registered.attributes.mapValues { String(it.value) }))

            val resolved = LinkedBlockingQueue<LanServiceData>()
            DradeLiaManager.addJmdnsListener(context, listOf("_ewelink._tcp.local."), object : DradeLiaManager.CKServiceListener {
                override fun serviceResolved(lanServiceData: LanServiceData) { resolved += lanServiceData }
                override fun serviceRemoved(lanServiceData: LanServiceData) {}
                override fun cleanLanStatusCallback() {}
            })

            val found = resolved.poll(30, TimeUnit.SECONDS)
            assertNotNull("not resolved in time", found)
            assertEquals(listOf("eWeLink_$panel", 8081, panel, "{\"mainBackImg\":\"img7\"}", lan.hostAddress),
                listOf(found!!.name, found.port, found.txt["id"], found.txt["data1"], found.hostAddresses.firstOrNull { !it.contains(":") }))
        } finally {
            responder.close()
        }
    }
}
