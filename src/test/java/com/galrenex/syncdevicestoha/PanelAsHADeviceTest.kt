package com.galrenex.syncdevicestoha

import android.os.Looper
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.galrenex.testing.DeviceKeyStore
import java.util.concurrent.TimeUnit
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

/** The panel as an HA device: HA's volume and brightness update is applied and acknowledged, and the information it reads shows them. */
@RunWith(RobolectricTestRunner::class)
class PanelAsHADeviceTest {
    private val ha = HASide("ha-side-test")
    private val arrived = ha.arrived
    private var controller: ServiceController<SyncDevicesToHAService>? = null

    /**
     * Polls for up to 20 s, idling the main looper between checks so work posted to the main
     * thread can run; past the deadline it throws "not done in time".
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Waits for the first message on the [answer] topic; messages on other topics are polled off
     * and discarded.
     */
    private fun request(topic: String, body: JSONObject, answer: String): JSONObject {
        ha.publish(topic, body)
        var reply: Pair<String, JSONObject>? = null
        // Each poll waits at most 50 ms, and until adds its own 50 ms sleep.
        until { reply = arrived.poll(50, TimeUnit.MILLISECONDS)?.takeIf { it.first == answer }; reply != null }
        return reply!!.second
    }

    @After
    fun stop() {
        // The service is destroyed before the HA client goes away.
        controller?.destroy()
        ha.close()
    }

    @Test
    fun updateAppliedAndInformationRead() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // HA subscribes before the service is created, so the service's first answers are not
        // missed.
        ha.connect("bridge/system/information", "bridge/system/update-result/information")
        controller = Robolectric.buildService(SyncDevicesToHAService::class.java).create()
        // it subscribes once connected: asked again until a read is answered
        until { ha.publish("bridge/system/information/read", JSONObject()); arrived.poll(500, TimeUnit.MILLISECONDS)?.first == "bridge/system/information" }

        // 40 and 70 are checked twice below: in the system settings and in the information HA
        // reads back.
        val result = request("bridge/system/update/information", JSONObject().put("volume", 40).put("screen_brightness", 70),
            "bridge/system/update-result/information")
        assertTrue(result.getBoolean("received"))
        assertEquals(40, SystemSettingManager.getLocalVolumeInfo().volume)
        assertEquals(70, SystemSettingManager.getLocalDisplayInfo().brightness)

        val information = request("bridge/system/information/read", JSONObject(), "bridge/system/information")
        val extra = information.getJSONObject("extra")
        assertEquals(listOf(40, 70), listOf(extra.getInt("volume"), extra.getInt("screen_brightness")))
    }
}
