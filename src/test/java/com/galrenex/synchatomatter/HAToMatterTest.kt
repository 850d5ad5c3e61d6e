package com.galrenex.synchatomatter

import android.os.Looper
import com.galrenex.common.model.AuthHAStatus
import com.galrenex.common.service_manager.IOpenServerService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.synchatomatter.business.HAToMatterManager
import com.galrenex.testing.DeviceKeyStore
import cube.CubeBridge
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject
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

/** HA to Matter through cube-adapter-ha: the HA host is checked, the OAuth code links it, its entities are listed and synced to Matter, then it is unlinked. */
@RunWith(RobolectricTestRunner::class)
class HAToMatterTest {
    /**
     * With a null table, unlike SyncDevicesToHATest.
     */
    private val cube = CubeBridge("tcp://127.0.0.1:1884", null)
    /**
     * Port 0 lets the system pick a free loopback port, and handleHAInfo is given that port; the
     * backlog is 5.
     */
    private val homeAssistant = ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())
    private var controller: ServiceController<SyncHAToMatterService>? = null

    private fun <T> await(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 20_000
        while (!result.isCompleted) {
            check(System.currentTimeMillis() < end) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return result.getCompleted()
    }

    @After
    fun stop() {
        controller?.destroy()
        cube.stop()
        // Closed last, after the service and bridge that may be using its port.
        homeAssistant.close()
    }

    @Test
    fun linkListSyncAndUnlink() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // Any call for the server port gets 8081.
        ServiceManager.openServerService = object : IOpenServerService { override fun getServerPort() = 8081 }
        cube.start()
        controller = Robolectric.buildService(SyncHAToMatterService::class.java).create()
        val service = controller!!.get()
        await { while (!HAToMatterManager.mqttManager.isMqttConnected()) Thread.sleep(50) }

        // The port is put as a string, with version 2.
        val haInfo = JSONObject().put("protocol", "http").put("ip", "127.0.0.1").put("port", "${homeAssistant.localPort}").put("version", 2)
        val connect = await { service.handleHAInfo(app, JSONObject().put("HAInfo", haInfo.toString())) }!!
        assertEquals(0, connect["connectStatus"])
        // The redirect must point at the host and port given in haInfo.
        assertTrue("${connect["redirectUrl"]}".startsWith("http://127.0.0.1:${homeAssistant.localPort}/auth/authorize"))

        await { service.onHACodeReceived("code-1", "app") }
        // Authorization finishes asynchronously after the code is handed over, so the state flow
        // is polled.
        await { while (service.authHAStatusStateFlow.value != AuthHAStatus.AUTHORIZED) Thread.sleep(50) }
        val entities = await { service.queryAllHAIntegration() }
        assertEquals(2, entities.size)

        assertEquals(emptyList<String>(), await { service.handleSyncEntitiesToMatter(listOf("light.living_room_lamp")) })

        assertTrue(await { service.handleUnLinkHA(JSONObject().put("unLinkHA", true)) })
        // After the unlink the service holds no HA info.
        assertEquals(null, service.currentHAInfo)
    }
}
