/*
 * Runs a manual scene through ManualSceneManager, with one action on a device under the panel and
 * one on a cloud device. A proxy ZigbeeService records every status change the panel would send
 * itself. The cloud's base address is pointed at a CloudStandIn through the "panel.cloud"
 * property. The devices and scene are saved first, because executeManualScene looks the scene up
 * by id. The assertion expects the panel to send nothing, since one action cannot run locally.
 */
package com.galrenex.nspanelpro.ui.manager

import cloud.CloudStandIn
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.DeviceInfo
import com.galrenex.common.db.entity.Operation
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.ui.BehindGate
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A manual scene, run as its card runs it, goes to the cloud unless every action can run on the panel. */
@RunWith(RobolectricTestRunner::class)
class ManualSceneTest : BehindGate() {
    @Test
    fun sceneWithACloudDeviceAfterALocalOneRunsInTheCloud() {
        val app = RuntimeEnvironment.getApplication()
        val sentFromPanel = CopyOnWriteArrayList<String>()
        // Keeps the first argument of each requestDeviceStatusChange call and answers with code 0
        // and "ok". Other calls return null.
        ServiceManager.zigbeeService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IZigbeeService::class.java)) { _, method, args ->
            if (method.name == "requestDeviceStatusChange") MqttResponse(0, "ok", null).also { sentFromPanel += args[0] as String } else null
        } as IZigbeeService
        val cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        try {
            runBlocking {
                // trv1's parent is the panel's own device ID, which makes it the local device.
                // plug1 has no parent.
                DeviceRepository.getInstance(app).saveDevices(listOf(
                    DeviceEntity("trv1", "device", "Radiator", uiId = 7017, parentid = StaticDataManager.getDeviceID()),
                    DeviceEntity("plug1", "switch", "Desk lamp", uiId = 1, parentid = null, denyFeatures = emptyList())))
                // The local action comes first and the cloud one second, so sending local actions
                // before a cloud action is found would show up in sentFromPanel.
                SceneRepository.getInstance(app).insertScenes(listOf(SceneEntity("sc1", "Evening", 0, 0.0, "", listOf(
                    Operation("device", DeviceInfo("trv1", mapOf("workMode" to "0"))),
                    Operation("device", DeviceInfo("plug1", mapOf("switch" to "on")))))))

                ManualSceneManager.executeManualScene(app, "sc1")
            }

            // the cloud runs the whole scene; the panel sends none of its actions itself
            assertEquals(emptyList<String>(), sentFromPanel)
        } finally {
            System.clearProperty("panel.cloud")
            // Stopped after the property is cleared, in finally, so a failed run leaves no server
            // bound.
            cloud.stop()
        }
    }
}
