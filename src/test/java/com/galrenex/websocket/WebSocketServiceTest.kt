package com.galrenex.websocket

import android.content.Intent
import android.provider.Settings
import cloud.CloudStandIn
import com.galrenex.common.repository.UserRepository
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
}
