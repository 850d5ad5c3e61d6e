package com.galrenex.hue

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import java.net.InetAddress
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A Hue light: the bridge found by mDNS (answered on 127.0.0.1) is polled into the device status, and a change is PUT to it. */
@RunWith(RobolectricTestRunner::class)
class HueServiceTest {
    private val light = """{"1":{"uniqueid":"00:17:88:01:00:aa:bb:cc-0b","name":"Desk","type":"Extended color light",
        "state":{"on":true,"bri":200,"hue":0,"sat":0,"effect":"none","xy":[0.3,0.3],"ct":366,"alert":"none","colormode":"ct","mode":"homeautomation","reachable":true}}}"""

    @Test
    fun bridgePolledAndLightChanged() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // The installed app has its version name (it goes into the requests' User-Agent).
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0"
        var put: Pair<String, String>? = null
        val bridge = MockWebServer()
        bridge.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "GET") return MockResponse().setBody(light)
                put = request.path!! to request.body.readUtf8()
                return MockResponse().setBody("""[{"success":{"/lights/1/state/on":false}}]""")
            }
        }
        bridge.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            DeviceRepository.getInstance(app).saveDevices(listOf(DeviceEntity("hue1", "light", "Desk", uiId = 145)))
            DeviceStatusManager.updateDeviceStatus("hue1", false, mapOf("hueConfig" to mapOf(
                "uniqueId" to "00:17:88:01:00:aa:bb:cc-0b", "bridgeId" to "001788fffe0a0b0c", "localUserName" to "user1")))
            val service = Robolectric.buildService(HueService::class.java).create().get()
            HueBridgeManager.philipsHueListener.serviceResolved(LanServiceData("_hue._tcp.local.", "Hue Bridge", "Hue Bridge._hue._tcp.local.",
                "bridge.local", bridge.port, listOf("127.0.0.1:${bridge.port}"), mapOf("bridgeid" to "001788fffe0a0b0c")))

            var waited = 0
            while (DeviceStatusManager.getStatusProperty("hue1", "tempId") == null && waited++ < 100) delay(100)
            assertEquals("1", DeviceStatusManager.getStatusProperty("hue1", "tempId"))

            assertEquals(0, service.requestHueStatusChange("hue1", mapOf("on" to false), null))
            assertEquals("/api/user1/lights/1/state" to """{"on":false}""", put)
        } finally {
            HueBridgeManager.stopPolling("001788fffe0a0b0c")
            bridge.shutdown()
        }
    }
}
