package com.galrenex.websocket

import android.content.Intent
import android.provider.Settings
import cloud.CloudStandIn
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.ota.PanelUpgradeResult
import com.galrenex.common.service_manager.GatewayApiInfo
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.IWebSocketService.ReportType
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/** The cloud long connection against the cloud stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class WebSocketServiceTest {
    private lateinit var cloud: CloudStandIn

    @Before
    fun setUp() {
        cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "4.10.0"
        TestKeyStore.install()
        SecureConfigManager.initialize(app)
        StaticDataManager.initialize(app)
        SecureConfigManager.remove("WS_DISPATCH_INFO") // a server address kept from an earlier test's stand-in
    }

    @After
    fun tearDown() {
        WebSocketManager.stop()
        ServiceManager.webSocketService = null
        ServiceManager.otaService = null
        cloud.stop()
        System.clearProperty("panel.cloud")
    }

    private fun waitFor(ms: Long, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { if (check()) return true; Thread.sleep(50) }
        return check()
    }

    /** A logged-in panel dispatches, opens the socket and registers with its identity; without a licence the
     *  cloud refuses the register and the panel closes and connects again. */
    @Test
    fun connectsAndRegistersAgainAfterRefusal() {
        val app = RuntimeEnvironment.getApplication()
        UserRepository.getInstance(app).setUserInfo(UserRepository.UserInfo(apikey = "user-key"))
        Robolectric.buildService(WebSocketService::class.java, Intent(WebSocketService.START_SERVICE)).create().startCommand(0, 0)

        assertTrue(waitFor(15_000) { cloud.registerAttempts() >= 2 })
        val register = cloud.lastRegister()
        assertEquals(StaticDataManager.getDeviceID(), register.getString("deviceid"))
        assertEquals(7, register.getInt("version"))
        assertEquals(0, cloud.registerCount())
    }

    /** An update for the panel itself reaches its handler and is answered with error 0 and the sequence. */
    @Test
    fun panelUpdateIsAnswered() {
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        val update = JSONObject().put("action", "update").put("sequence", "42").put("apikey", "k")
            .put("deviceid", StaticDataManager.getDeviceID())
            .put("params", JSONObject().put("switchesOutletName", JSONObject().put("0", "Lamp")))

        val reply = JSONObject(runBlocking { service.handle("update", update.toString()) }!!)

        assertEquals(0, reply.getInt("error"))
        assertEquals("42", reply.getString("sequence"))
    }

    private fun saveZigbeeSwitch() = runBlocking {
        DeviceRepository.getInstance(RuntimeEnvironment.getApplication())
            .saveDevices(listOf(DeviceEntity("zb1", "switch", "Switch", uiId = 1256, parentid = StaticDataManager.getDeviceID())))
    }

    /** An update for a Zigbee sub-device goes through OperatorUtil to the Zigbee service; its result is the reply. */
    @Test
    fun subDeviceUpdateReachesZigbee() {
        saveZigbeeSwitch()
        val controls = mutableListOf<String>()
        ServiceManager.zigbeeService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IZigbeeService::class.java)) { _, method, args ->
            if (method.name == "requestDeviceStatusChange") MqttResponse(0, "ok", null).also { controls += "${args[0]} ${args[1]} ${args[2]}" } else null
        } as IZigbeeService
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        val update = JSONObject().put("action", "update").put("sequence", "7").put("apikey", "k").put("deviceid", "zb1")
            .put("params", JSONObject().put("switch", "on"))

        val reply = JSONObject(runBlocking { service.handle("update", update.toString()) }!!)

        assertEquals(0, reply.getInt("error"))
        assertEquals(listOf("zb1 {switch=on} ${ControlSource.WebSocket}"), controls)
    }

    /** A rename notify renames the device in the panel's table. */
    @Test
    fun renameNotifyRenamesDevice() {
        saveZigbeeSwitch()
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        val notify = JSONObject().put("action", "notify").put("cmd", "renameNotify")
            .put("params", JSONObject().put("deviceid", "zb1").put("name", "Hall"))

        runBlocking { service.handle("notify", notify.toString()) }

        assertEquals("Hall", runBlocking { DeviceRepository.getInstance(RuntimeEnvironment.getApplication()).getDeviceById("zb1") }!!.name)
    }

    /** A family rename sent as a changeRoom (move type 0, no room id) keeps the device in its room. */
    @Test
    fun familyRenameKeepsDeviceRoom() {
        val devices = DeviceRepository.getInstance(RuntimeEnvironment.getApplication())
        runBlocking { devices.saveDevices(listOf(DeviceEntity("zb1", "switch", "Switch", uiId = 1256, parentid = StaticDataManager.getDeviceID(), roomId = "kitchen"))) }
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        val change = JSONObject().put("action", "relational").put("type", "changeRoom").put("id", "zb1")
            .put("params", JSONObject().put("familyid", "home").put("familyName", "Home").put("deviceMoveType", 0))

        runBlocking { service.handle("relational", change.toString()) }

        assertEquals("kitchen", runBlocking { devices.getDeviceById("zb1") }!!.roomId)
    }

    /** A relational status push from another device updates that device's status on the panel. */
    @Test
    fun relationalStatusPushUpdatesDevice() {
        saveZigbeeSwitch()
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        val push = JSONObject().put("action", "relational").put("type", "update").put("ctype", "device")
            .put("deviceid", "zb1").put("id", "zb1").put("online", true).put("params", JSONObject().put("switch", "on"))

        runBlocking { service.handle("relational", push.toString()) }

        assertTrue(waitFor(5_000) { DeviceStatusManager.getStatusProperty("zb1", "switch") == "on" })
    }

    /** Begins behind the register: the cloud refuses the panel's own register (no licence key), so the test's register
     *  step reports success with the interval the cloud would give, and the panel runs what follows it. */
    private fun connectBehindRegister(hbInterval: Int, registers: AtomicInteger = AtomicInteger()): WebSocketService {
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        WebSocketManager.initialize(RuntimeEnvironment.getApplication(), object : WebSocketManager.RegisterSendMananger {
            override suspend fun sendRegisterCMD() = WebSocketManager.RegisterResult(true, hbInterval).also { registers.incrementAndGet() }
        })
        WebSocketManager.setAutoReconnect(true)
        WebSocketManager.start()
        assertTrue(waitFor(20_000) { WebSocketManager.isConnected() && cloud.panelConnected() })
        return service
    }

    /** Pings go out at 80 % of hbInterval and are answered with pong (a missed pong would hold the next ping 10 s);
     *  when the cloud closes the socket the panel reconnects after its backoff and the heartbeat resumes. */
    @Test
    fun heartbeatAndReconnectAfterServerClose() {
        val registers = AtomicInteger()
        connectBehindRegister(1, registers)
        assertTrue(waitFor(20_000) { cloud.pingCount() >= 1 })
        val first = System.currentTimeMillis()
        assertTrue(waitFor(20_000) { cloud.pingCount() >= 3 })
        assertTrue(System.currentTimeMillis() - first >= 1_500)

        val closedAt = System.currentTimeMillis()
        cloud.closePanel(1001, "going away")
        assertTrue(waitFor(30_000) { registers.get() >= 2 && WebSocketManager.isConnected() })
        assertTrue(System.currentTimeMillis() - closedAt >= 1_000)
        val pings = cloud.pingCount()
        assertTrue(waitFor(20_000) { cloud.pingCount() >= pings + 2 && cloud.panelConnected() })
    }

    /** A report another module sends through IWebSocketService reaches the cloud once the panel has a session there. */
    @Test
    fun reportFromAnotherModuleReachesCloud() {
        saveZigbeeSwitch()
        UserRepository.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(UserRepository.UserInfo(apikey = "user-key"))
        ServiceManager.webSocketService = connectBehindRegister(145)
        val report = { runBlocking { ServiceManager.webSocketService!!.reportDeviceMessage("zb1", ReportType.Update, mapOf("switch" to "on")) } }
        assertEquals(401, report().getInt("error"))

        cloud.openSession(StaticDataManager.getDeviceID())

        assertEquals(0, report().getInt("error"))
        assertEquals("on", cloud.deviceParams("zb1").getString("switch"))
        assertTrue(cloud.reports().any { it.optString("deviceid") == "zb1" && it.optString("apikey") == "user-key" })
    }

    /** A gateway request gets the gateway's reply, matched on its seq; with no gateway answering it times out with 4001. */
    @Test
    fun gatewayRequestRepliedOrTimesOut() {
        val service = connectBehindRegister(145)
        cloud.putGateway("/open-api/v1/rest/devices") { api -> JSONObject().put("error", 0).put("data", JSONObject().put("method", api.getString("method"))) }

        val reply = runBlocking { service.requestViaGateway(GatewayApiInfo("/open-api/v1/rest/devices", "GET"), 5_000) }
        val timedOut = runBlocking { service.requestViaGateway(GatewayApiInfo("/open-api/v1/rest/nobody"), 1_000) }

        assertEquals(0, reply.getInt("error"))
        assertEquals("GET", reply.getJSONObject("data").getString("method"))
        assertEquals(4001, timedOut.getInt("error"))
    }

    /** The cloud pushes an upgrade for the panel: the OTA service starts it and the panel answers with error 0 and the
     *  sequence; a newFirmwareRelease notify makes the OTA service take the update. */
    @Test
    fun pushedUpgradeAndFirmwareNotifyReachOta() {
        val calls = Collections.synchronizedList(mutableListOf<String>())
        ServiceManager.otaService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IOtaService::class.java)) { _, method, _ ->
            calls += method.name
            when (method.name) { "requestPanelUpgrade" -> PanelUpgradeResult(true); "receiveUpdate" -> Unit; else -> null }
        } as IOtaService
        connectBehindRegister(145)

        val seq = cloud.sendToPanel(JSONObject().put("action", "upgrade").put("apikey", "k")
            .put("deviceid", StaticDataManager.getDeviceID()).put("params", JSONObject()))
        val reply = cloud.awaitReply(seq, 20_000)
        cloud.sendToPanel(JSONObject().put("action", "notify").put("cmd", "nspanelProNotify")
            .put("params", JSONObject().put("type", "newFirmwareRelease")))

        assertEquals(0, reply!!.getInt("error"))
        assertEquals(seq, reply.getString("sequence"))
        assertTrue("requestPanelUpgrade" in calls)
        assertTrue(waitFor(20_000) { "receiveUpdate" in calls })
    }
}
