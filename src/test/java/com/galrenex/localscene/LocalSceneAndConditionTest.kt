/*
 * Drives local scenes through SceneRig. Each test seeds device states and scenes, switches lamp1
 * on, and waits until a named scene has run before it checks anything. In the first test an OR
 * scene shares lamp1's trigger and proves the change was processed, so the AND scene's empty log
 * can only come from its unmet lamp2 condition. The second test shows that a condition on another
 * device's stored status counts toward an AND.
 */
package com.galrenex.localscene

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Of two scenes on the same lamp, the AND scene whose other lamp stays off does not run; the OR scene shows the change was seen. */
@RunWith(RobolectricTestRunner::class)
class LocalSceneAndConditionTest {
    @Test
    fun unmetAndConditionDoesNotRun() {
        // One zero-length delay action per scene, so each scene has something to run.
        val actions = listOf(Action(ActionType.Delay, delayTime = 0))
        SceneRig.start(
            "lamp1" to "off", "lamp2" to "off",
            scenes = listOf(
                LocalSceneEntity("either", "OR", listOf(SceneRig.onTrigger("lamp1")), actions),
                LocalSceneEntity("both", "AND", listOf(SceneRig.onTrigger("lamp1"), SceneRig.onTrigger("lamp2")), actions),
            ),
        )

        SceneRig.switchOnUntilRun("lamp1", "either")
        // The three-second wait gives the AND scene time to run if it were going to, so its empty
        // log cannot just mean it had not run yet.
        Thread.sleep(3000)
        assertEquals(emptyList<Any>(), SceneRig.logsOf("both"))
    }

    @Test
    fun metAndConditionOnOtherDeviceRuns() {
        // The valve's low battery stays as it is; the lamp going on runs the AND scene.
        val lowBattery = TriggerSource("device", deviceId = "valve", deviceParams = mapOf("batteryMax" to 20))
        SceneRig.start(
            "lamp1" to "off",
            scenes = listOf(LocalSceneEntity("lampAndLowBattery", "AND", listOf(SceneRig.onTrigger("lamp1"), lowBattery), listOf(Action(ActionType.Delay, delayTime = 0)))),
        )
        // The valve is saved and reported online with battery 10, below the scene's batteryMax of
        // 20. This happens before lamp1 changes, so the AND's second condition already holds when
        // the trigger fires.
        runBlocking { DeviceRepository.getInstance(RuntimeEnvironment.getApplication()).saveDevice(DeviceEntity("valve", "zigbee", "valve", uiId = 7048)) }
        DeviceStatusManager.updateDeviceStatus("valve", true, mapOf("battery" to 10))

        SceneRig.switchOnUntilRun("lamp1", "lampAndLowBattery")
    }
}
