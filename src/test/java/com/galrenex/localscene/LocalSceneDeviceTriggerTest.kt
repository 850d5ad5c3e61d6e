package com.galrenex.localscene

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.OperationExecuteResultCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A lamp turning on runs its scene once, and the scene's log reaches ILocalSceneService; a report that leaves the switch as it was runs nothing. */
@RunWith(RobolectricTestRunner::class)
class LocalSceneDeviceTriggerTest {
    @Test
    fun statusChangeRunsTheSceneOnce() {
        val trigger = SceneRig.onTrigger("lamp1")
        SceneRig.start("lamp1" to "off", scenes = listOf(LocalSceneEntity("porch", "OR", listOf(trigger), listOf(Action(ActionType.Delay, delayTime = 0)), mapOf("name" to "Porch"))))

        val log = SceneRig.switchOnUntilRun("lamp1", "porch")
        assertEquals(trigger, log.trigger)
        assertEquals("OR", log.triggerType)
        assertEquals(mapOf("name" to "Porch"), log.payload)
        // The one zero-length Delay action reports Success.
        assertEquals(OperationExecuteResultCode.Success.value, log.operationExecuteResults.single().result)

        // Only rssi changes while switch stays "on", so the trigger must not match again.
        DeviceStatusManager.updateDeviceStatus("lamp1", true, mapOf("switch" to "on", "rssi" to -60))
        // Gives a wrongly started second run time to log before counting.
        Thread.sleep(3000)
        assertEquals(1, SceneRig.logsOf("porch").size)
    }
}
