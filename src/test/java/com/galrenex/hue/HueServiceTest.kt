package com.galrenex.hue

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import hue.HueBridge
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A Hue light through the Hue bridge stand-in: the panel finds the bridge by its mDNS announcement on this machine's LAN
 * address, polls its lights into the device status, switches the light, and the bridge's state is polled back. The
 * panel calls the announced address on port 80 and the stand-in serves on 127.0.0.1: the system's HTTP proxy setting
 * (what Android's global proxy sets) points the panel's HTTP client at it. mDNS needs a real network interface, so this
 * class does not run in a network namespace of its own.
 */
@RunWith(RobolectricTestRunner::class)
class HueServiceTest {
    @Test
    fun bridgeFoundPolledAndLightSwitched() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // The installed app has its version name (it goes into the requests' User-Agent).
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0"
        // Bridge id, local user name, then the unique ids of two lights; hue1's hueConfig below
        // names the second.
        val bridge = HueBridge("001788fffe0a0b0c", "user1", "00:17:88:01:00:aa:bb:cc-0b", "00:17:88:01:00:aa:bb:cd-0b")
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", bridge.port().toString())
        try {
            DeviceRepository.getInstance(app).saveDevices(listOf(DeviceEntity("hue1", "light", "Desk", uiId = 145)))
            // hue1 starts offline and carries the hueConfig that ties it to the bridge and its
            // light.
            DeviceStatusManager.updateDeviceStatus("hue1", false, mapOf("hueConfig" to mapOf(
                "uniqueId" to "00:17:88:01:00:aa:bb:cd-0b", "bridgeId" to "001788fffe0a0b0c", "localUserName" to "user1")))
            val service = Robolectric.buildService(HueService::class.java).create().get()

            // A tempId of "2" marks that a poll has filled in hue1's status; 60 s allows for the
            // mDNS discovery before the first poll.
            withTimeout(60_000) { while (DeviceStatusManager.getStatusProperty("hue1", "tempId") != "2") delay(100) }
            assertEquals(false, (DeviceStatusManager.getStatusProperty("hue1", "state") as Map<*, *>)["on"])

            // 0 is accepted; the wait below needs a later poll to bring "on" back from the bridge.
            assertEquals(0, service.requestHueStatusChange("hue1", mapOf("on" to true), null))
            withTimeout(10_000) { while ((DeviceStatusManager.getStatusProperty("hue1", "state") as Map<*, *>)["on"] != true) delay(100) }
        } finally {
            // Polling stops before the bridge goes away, so no poll calls a closed server.
            HueBridgeManager.stopPolling("001788fffe0a0b0c")
            bridge.stop()
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }
}
