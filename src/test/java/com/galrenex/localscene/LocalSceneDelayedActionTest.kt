package com.galrenex.localscene

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.LocalSceneEntity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A device trigger with args.expire (minutes) runs the scene's actions that long after the change. */
@RunWith(RobolectricTestRunner::class)
class LocalSceneDelayedActionTest {
    @Test
    fun triggerWithExpireRunsLater() {
        // expire 0.02 minutes is 1.2 s, hence the 1200 ms floor below.
        val trigger = SceneRig.onTrigger("lamp1", "args" to mapOf("expire" to 0.02))
        SceneRig.start("lamp1" to "off", scenes = listOf(LocalSceneEntity("later", "OR", listOf(trigger), listOf(Action(ActionType.Delay, delayTime = 0)))))

        // 10 s per attempt leaves room beyond the 1.2 s delay.
        val log = SceneRig.switchOnUntilRun("lamp1", "later", attemptSeconds = 10)
        val waited = log.time - SceneRig.switchedOn.getValue("lamp1")
        assertTrue("ran after $waited ms", waited >= 1200)
    }
}
