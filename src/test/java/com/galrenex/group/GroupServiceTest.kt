package com.galrenex.group

import cloud.CloudStandIn
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.testing.DeviceKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A group control from the panel goes through GroupService to the cloud's v2/d/execute-group (cloud stand-in on 127.0.0.1). */
@RunWith(RobolectricTestRunner::class)
class GroupServiceTest {
    @Test
    fun groupControlReachesMembers() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // The installed app has its version name (it goes into the cloud requests' User-Agent).
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0"
        val cloud = CloudStandIn()
        // Points the panel's cloud calls at the local server; cleared in finally so no later test
        // inherits it.
        System.setProperty("panel.cloud", cloud.baseUrl())
        try {
            // Only the cloud knows g1's members; the panel stores just the group itself.
            cloud.putGroup("g1", listOf("lamp1", "lamp2"))
            DeviceRepository.getInstance(app).saveDevices(listOf(DeviceEntity("g1", "group", "Hall lamps", uiId = 1)))
            // Registered in ServiceManager, where OperatorUtil looks for it when the device is a
            // group.
            ServiceManager.groupService = Robolectric.buildService(GroupService::class.java).create().get()

            assertEquals(0, OperatorUtil.changeDeviceStatus(app, "g1", mapOf("switch" to "on")))

            assertEquals("on", cloud.deviceParams("lamp1").getString("switch"))
            assertEquals("on", cloud.deviceParams("lamp2").getString("switch"))
            // The group's own status follows the control as well as its members'.
            assertEquals("on", DeviceStatusManager.getStatusProperty("g1", "switch"))
        } finally {
            System.clearProperty("panel.cloud")
            cloud.stop()
        }
    }
}
