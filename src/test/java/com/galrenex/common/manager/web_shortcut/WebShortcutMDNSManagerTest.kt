package com.galrenex.common.manager.web_shortcut

import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutType
import com.galrenex.common.setting_config.SecureConfigManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The panel browses mDNS on its LAN address and turns a Home Assistant announced there into a web shortcut. */
@RunWith(RobolectricTestRunner::class)
class WebShortcutMDNSManagerTest {
    @Test
    fun findsHomeAssistantOnTheLan() {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        val found = LinkedBlockingQueue<WebShortcutInfo>()
        WebShortcutMDNSManager.addListener(object : WebShortcutMDNSManager.WebShortcutMDNSListener {
            override fun onDiscoveredWebShortcut(webShortcut: WebShortcutInfo) { found += webShortcut }
        })
        WebShortcutMDNSManager.initListener(context)

        val lan = NetworkInterface.getNetworkInterfaces().asSequence().flatMap { it.inetAddresses.asSequence() }
            .first { !it.isLoopbackAddress && it is Inet4Address }
        JmDNS.create(lan, "ha-host").use { announcer ->
            announcer.registerService(ServiceInfo.create("_home-assistant._tcp.local.", "Home", 8123, 0, 0,
                mapOf("uuid" to "ha-1", "internal_url" to "http://ha.local:8123")))
            // the service may first resolve before its TXT record has arrived
            val shortcut = generateSequence { found.poll(30, TimeUnit.SECONDS) }.first { it.id.isNotEmpty() }
            assertEquals(WebShortcutInfo("ha-1", "Home", "http://ha.local:8123", WebShortcutType.HA), shortcut)
        }
    }
}
