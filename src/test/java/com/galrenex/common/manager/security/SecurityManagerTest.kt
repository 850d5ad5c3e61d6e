/*
 * Tests SecurityManager against the real repositories under Robolectric, with the WebSocket
 * service replaced by a reflective proxy that records reports. One test arms and disarms, then
 * checks the local scene, the reports and a stored alarm log. The other disarms while a delayed
 * arming is still waiting and checks that no scene is left behind.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.manager.eventually
import com.galrenex.common.manager.security.api.device_history.Request
import com.galrenex.common.manager.security.api.device_history.SecurityLog
import com.galrenex.common.model.DelayArming
import com.galrenex.common.model.Operation
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.repository.security.toSecurityLog
import com.galrenex.common.repository.security.SecurityRepository.SecurityType
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Arming turns the mode's setting into a local scene and reports it; disarming removes it; alarms leave log rows. */
@RunWith(RobolectricTestRunner::class)
class SecurityManagerTest {
    @Test
    fun armDisarmAndLog() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        val reported = CopyOnWriteArrayList<Any?>()
        // Only reportDeviceMessage answers, with error 0, and its third argument is recorded.
        // Every other call returns null.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            if (method.name == "reportDeviceMessage") JSONObject().put("error", 0).also { reported += args[2] } else null
        } as IWebSocketService
        // The only setting stored is under securitySetting2, for Away mode with the door device
        // and no operation options.
        SecurityRepository.setSecuritySetting("securitySetting2", SecuritySetting("Away", listOf("door"), Operation(null, null, null, null, null)))
        val security = SecurityManager.getInstance(context)
        val scenes = LocalSceneRepository.getInstance(context)

        // The test expects Sleep to be refused and LeaveHome, whose scene is related to
        // securitySetting2, to be accepted.
        assertFalse(security.changeSecurityType(SecurityType.Sleep.value))
        assertTrue(security.changeSecurityType(SecurityType.LeaveHome.value))
        // Scene creation happens asynchronously, so eventually polls until the scene related to
        // the setting appears.
        eventually { runBlocking { scenes.getSceneByRelatedId("securitySetting2") } != null }
        assertTrue(security.changeSecurityType(SecurityType.NoDefense.value))
        eventually { runBlocking { scenes.getSceneByRelatedId("securitySetting2") } == null && reported.size == 2 }
        // Compared as a set, so the order of the two reports is not checked. Arming reports
        // securityType 2 and disarming reports 0, both with currentType 2.
        assertEquals(
            setOf(mapOf("securityType" to 2, "currentType" to 2), mapOf("securityType" to 0, "currentType" to 2)),
            reported.toSet(),
        )

        security.reportSecurityLog(SecurityLog(type = "security", opsTime = 1_700_000_000_000, request = Request("door", "Door", "Away")))
        // The alarm log is expected among the unsynced entries, identified by its device id.
        assertEquals(listOf("door"), SecurityRepository.getUnsyncedSecurityLogEntities(context).map { it.toSecurityLog().request.deviceid })
    }

    @Test
    fun disarmDuringArmingDelayStaysDisarmed() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        SecurityRepository.setSecuritySetting("securitySetting2", SecuritySetting("Away", listOf("door"), Operation(null, DelayArming(true, 1), null, null, null)))
        val security = SecurityManager.getInstance(context)

        // Both calls return true at once: arming does not wait out its delay before returning. The
        // armingJob field is read below by reflection, so renaming it breaks this test.
        assertTrue(security.changeSecurityType(SecurityType.LeaveHome.value))
        assertTrue(security.changeSecurityType(SecurityType.NoDefense.value))
        // Waits for the arming that was waiting out its 1 s delay to end.
        (SecurityManager::class.java.getDeclaredField("armingJob").apply { isAccessible = true }.get(security) as Job).join()
        // A scene here would mean the delayed arming went ahead after the disarm.
        assertNull(LocalSceneRepository.getInstance(context).getSceneByRelatedId("securitySetting2"))
    }
}
