package com.galrenex.websocket

import android.content.Intent
import android.provider.Settings
import cloud.CloudStandIn
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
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
    }

    @After
    fun tearDown() {
        WebSocketManager.stop()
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
}
