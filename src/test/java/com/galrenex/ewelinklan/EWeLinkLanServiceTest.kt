package com.galrenex.ewelinklan

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lan.LanDevice
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * EWeLinkLanService with a LAN device stand-in on 127.0.0.1. The service is created but not started: starting it
 * browses mDNS on the machine's LAN interface, so the resolved service record is handed to its listener as the
 * mDNS browser hands it on.
 */
@RunWith(RobolectricTestRunner::class)
class EWeLinkLanServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    // One device per test: the panel keeps each device's LAN sequence number.
    private val id = "1000abcd%02d".format(devices++)
    /**
     * The stored device and LanDevice get the same key; the control below depends on both sides
     * using it.
     */
    private val key = "00112233445566778899aabbccddeeff"
    private lateinit var device: LanDevice
    private lateinit var service: EWeLinkLanService

    @Before
    fun setUp() = runBlocking {
        // SecureConfigManager asks the key store for its master key, so the provider goes in
        // before initialize.
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        UserRepository.getInstance(app).setUserInfo(UserRepository.UserInfo(apikey = "user-apikey"))
        DeviceRepository.getInstance(app).saveDevices(listOf(DeviceEntity(id, "device", "Plug", secretKey = key, uiId = 1)))
        device = LanDevice(id, key, JSONObject().put("switch", "off"))
        service = Robolectric.buildService(EWeLinkLanService::class.java).create().get()
    }

    @After
    fun tearDown() = device.stop()

    companion object {
        // JUnit makes a new instance per test; the counter lives here so each instance takes the
        // next suffix, e.g. 1000abcd01 then 1000abcd02.
        private var devices = 1
    }

    private fun announce(): LanManager {
        // mLanManager is read by reflection, so renaming that field breaks every test here.
        val lanManager = EWeLinkLanService::class.java.getDeclaredField("mLanManager").apply { isAccessible = true }.get(service) as LanManager
        return lanManager.also { it.serviceResolved(LanServiceData("_ewelink._tcp.local.", "eWeLink_$id", "eWeLink_$id._ewelink._tcp.local.",
            "eWeLink_$id.local.", device.port(), listOf("127.0.0.1"), device.txt())) }
    }

    /**
     * Checks every 50 ms and fails with a timeout after 10 s.
     */
    private suspend fun await(condition: () -> Boolean) = withTimeout(10_000) { while (!condition()) delay(50) }

    @Test
    fun announcedDeviceBecomesStatus() = runBlocking {
        announce()
        await { DeviceStatusManager.getLanStatusProperty(id, "switch") == "off" }
    }

    @Test
    fun controlReachesDevice() = runBlocking {
        val lanManager = announce()
        // The control is sent only once the resolved record is in lanServiceCache.
        await { lanManager.lanServiceCache.isNotEmpty() }
        // 0 is success; both the device's own state and the panel's LAN status must show the
        // change.
        assertEquals(0, service.requestDeviceStatusChange(id, mapOf("switch" to "on")))
        assertEquals("on", device.state().getString("switch"))
        assertEquals("on", DeviceStatusManager.getLanStatusProperty(id, "switch"))
    }
}
