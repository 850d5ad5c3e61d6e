package com.galrenex.syncdevicestoha

import android.os.Looper
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.galrenex.testing.DeviceKeyStore
import com.google.gson.reflect.TypeToken
import cube.CubeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** HA broker config from the local web: cube-connector-ha logs in to that broker (mosquitto here), the config reads back and the connect state is kept. */
@RunWith(RobolectricTestRunner::class)
class BrokerConfigTest {
    /**
     * The broker behind this bridge listens on 1884, the address later handed to the service.
     */
    private val cube = CubeBridge("tcp://127.0.0.1:1884", null)
    private var controller: ServiceController<SyncDevicesToHAService>? = null

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "not done in time" }
            // Runs the main looper's due tasks without moving its clock.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @After
    fun stop() {
        controller?.destroy()
        cube.stop()
    }

    @Test
    fun brokerConfigIsAppliedAndReadBack() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        cube.start()
        controller = Robolectric.buildService(SyncDevicesToHAService::class.java).create()
        val service = controller!!.get()
        // The service's own MQTT link must be up before it is reconfigured.
        until { MQTTConfigManager.mqttManager.isMqttConnected() }

        // Run off the test thread so until can keep driving the main looper while the call works.
        val applied = CoroutineScope(Dispatchers.IO).async {
            service.handleLocalWebConfigMQTTBroker(app, "tcp://127.0.0.1:1884", "app_dev_1", "YOUR_MQTT_PASSWORD", "2", true, true)
        }
        until { applied.isCompleted }
        // Port and authType read back as strings, the two flags as booleans.
        val config = service.getCurrentMQTTBrokerConfig()
        assertEquals(listOf("127.0.0.1", "1884", "app_dev_1", "2", true, true),
            listOf(config.ip, config.port, config.user, config.authType, config.authEnabled, config.mqttEnabled))

        val type = object : TypeToken<Map<String, String>>() {}.type
        // Waits until the stored connect state reads "0", as it is written after the reconnect.
        until { DeviceInfoRepository.getDeviceInfoParam<Map<String, String>?>("connectedState", type, null)?.get("state") == "0" }
    }
}
