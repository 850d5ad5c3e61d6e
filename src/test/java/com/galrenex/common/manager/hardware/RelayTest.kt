package com.galrenex.common.manager.hardware

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.eventually
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.hardware.transform.websocket2command.transformSwitchesWebSocket2Command
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The panel's own relays: ws `switches` become sysfs writes; with interlock on, one channel on turns the others off. */
@RunWith(RobolectricTestRunner::class)
class RelayTest {
    /**
     * Builds the ws `switches` list of outlet/switch maps.
     */
    private fun switches(vararg states: Pair<Int, String>) = states.map { (outlet, on) -> mapOf("outlet" to outlet, "switch" to on) }

    @Test
    fun switchesBecomeRelayWrites() {
        // Outlet n is written to relay n+1, with "on" as 1 and "off" as 0.
        assertEquals(
            listOf("echo 1 > /sys/class/st_relay/relay1", "echo 0 > /sys/class/st_relay/relay2"),
            transformSwitchesWebSocket2Command(switches(0 to "on", 1 to "off")),
        )
    }

    @Test
    fun interlockTurnsOtherChannelOff() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        val reported = mutableListOf<Any?>()
        // isConnected is true, and reportDeviceMessage records its params (args[2]) and answers
        // error 0. Everything else gets null.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            when (method.name) {
                "isConnected" -> true
                "reportDeviceMessage" -> JSONObject().put("error", 0).also { reported += args[2] }
                else -> null
            }
        } as IWebSocketService
        val panel = StaticDataManager.getDeviceID()
        // The starting state has channel 0 off and channel 1 on, so turning 0 on must turn 1 off
        // under interlock.
        DeviceStatusManager.updateDeviceStatus(panel, true, mapOf("switches" to switches(0 to "off", 1 to "on")))
        val logged = mutableListOf<RelayOperation>()
        HardwareOperatorManager.relayLogRecorder = { logged += it }
        // lock 1 switches interlock on.
        assertTrue(RelayManager.handleCloudConfig(JSONObject("""{"lock":1}""")))

        // A return of 0 means the change was accepted; the report and the log follow on other
        // threads.
        assertEquals(0, HardwareOperatorManager.requestDeviceStatusChange(mapOf("switches" to switches(0 to "on"))))

        eventually { reported.isNotEmpty() && logged.size == 2 }
        // One report carries both channels: the requested one and the one interlock turned off.
        assertEquals(mapOf("switches" to switches(0 to "on", 1 to "off")), reported.single())
        assertEquals(listOf(RelayOperation.SwitchChange(0, "on"), RelayOperation.SwitchChange(1, "off")), logged)
    }

    /** Startup modes set from the cloud are kept and reported back in the cloud's terms. */
    @Test
    fun startupModeFromCloudIsReported() {
        TestKeyStore.install()
        SecureConfigManager.initialize(RuntimeEnvironment.getApplication())

        // Both startup values, "on" and "stay", come back unchanged in the report.
        assertTrue(RelayManager.handleCloudConfig(JSONObject("""{"configure":[{"outlet":0,"startup":"on"},{"outlet":1,"startup":"stay"}]}""")))

        assertEquals(
            listOf(mapOf("outlet" to 0, "startup" to "on"), mapOf("outlet" to 1, "startup" to "stay")),
            RelayManager.getReportConfig()["configure"],
        )
    }

    /** A pulse channel switched on by ws `switches` is written on, and written off again once its width has passed. */
    @Test
    fun pulseWritesRelayOffAfterWidth() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        val panel = StaticDataManager.getDeviceID()
        DeviceRepository.getInstance(context).saveDevices(listOf(DeviceEntity(panel, "switch", "Panel", uiId = 278)))
        DeviceStatusManager.updateDeviceStatus(panel, true, mapOf("switches" to switches(0 to "off", 1 to "off")))
        // The relay files live in RELAY_SYSFS_DIR, which this test environment must set.
        val relay1 = File(System.getenv("RELAY_SYSFS_DIR"), "relay1")
        assertTrue(RelayManager.handleCloudConfig(JSONObject("""{"pulses":[{"outlet":0,"pulse":"on","width":300},{"outlet":1,"pulse":"off","width":300}]}""")))

        assertEquals(0, HardwareOperatorManager.requestDeviceStatusChange(mapOf("switches" to switches(0 to "on"))))
        // The on write happens before requestDeviceStatusChange returns, so the file is read right
        // away.
        assertEquals("1", relay1.readText().trim())

        // What RelayManager's switches observer (started by initialize on relay models) hands the controller; sent again while the relay stays on.
        val end = System.currentTimeMillis() + 20_000
        while (relay1.readText().trim() != "0") {
            assertTrue("relay1 not written off in time", System.currentTimeMillis() < end)
            // The state change is fed again every 2 s until relay1 reads 0, or fails after 20 s.
            RelayManager.controller.handleRelayStateChange(context, 0, true)
            Thread.sleep(2_000)
        }
    }
}
