package com.galrenex.matterbridge

import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.service.MatterBridgeService
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import matterbridged.MatterBridged
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Commissioning window: handleCommission goes over MQTT (mosquitto on 127.0.0.1:1884) to matter-bridged. */
@RunWith(RobolectricTestRunner::class)
class CommissioningTest {
    private val daemon = MatterBridged("tcp://127.0.0.1:1884")

    @Before
    fun start() = runBlocking {
        // Set before launchMqtt, which needs the context.
        MatterBridgeService.applicationContext = RuntimeEnvironment.getApplication()
        daemon.start()
        MatterBridgeManager.launchMqtt()
        // Fails the setup if no MQTT connection is made within 10 s.
        withTimeout(10_000) { while (!MatterBridgeManager.mqttManager.isMqttConnected()) delay(100) }
        // it subscribes once connected: asked again until the daemon's answer comes back
        withTimeout(20_000) { while (!MatterBridgeManager.handleCommission(false)) Unit }
    }

    @After
    fun stop() {
        MatterBridgeManager.mqttManager.destroy()
        daemon.stop()
    }

    @Test
    fun windowOpensAndClosesThroughTheDaemon() = runBlocking {
        assertTrue(MatterBridgeManager.handleCommission(true, 60))
        assertTrue(MatterBridgeManager.commissioningStateFlow.value)
        // The countdown is the duration passed; closing the window sets it back to null.
        assertEquals(60, MatterBridgeManager.commissionInfo.countdown)

        assertTrue(MatterBridgeManager.handleCommission(false))
        assertFalse(MatterBridgeManager.commissioningStateFlow.value)
        assertEquals(null, MatterBridgeManager.commissionInfo.countdown)
    }
}
