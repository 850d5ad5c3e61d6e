package com.galrenex.common.manager.countdown

import com.galrenex.common.manager.countdown.CountdownManager.CountdownStatus
import com.galrenex.common.manager.eventually
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.ui_delegate.ICommonUIDelegate
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A running countdown is a local scene at its end time; pausing drops the scene and keeps the time left for a restart. */
@RunWith(RobolectricTestRunner::class)
class CountdownManagerTest {
    @Test
    fun pauseKeepsTimeLeftAndResumes() {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        CommonUIDelegateManager.setDelegate(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICommonUIDelegate::class.java)) { _, method, _ ->
            if (method.returnType == String::class.java) method.name else null
        } as ICommonUIDelegate)
        val countdown = CountdownManager.getInstance(context)
        // Runs blocking because eventually's check is a plain lambda.
        fun scene() = runBlocking { LocalSceneRepository.getInstance(context).getSceneByRelatedId("COUNTDOWN_LOCAL_SCENE_ID") }

        // 300_000 ms is 5 minutes.
        countdown.totalMillis = 300_000
        countdown.startCountdown()
        eventually { scene() != null }
        countdown.pauseCountdown()
        eventually { scene() == null }
        // Status and remaining time are read only after this refresh.
        countdown.refreshCountdownInfo()
        assertEquals(CountdownStatus.Paused, countdown.countdownStatus)
        // The remaining time cannot exceed the total; the lower bound allows up to 20 s between
        // start and pause.
        assertTrue(countdown.remainingMillis in 280_000..300_000)

        countdown.startCountdown()
        // Restarting from Paused must create the scene again.
        eventually { scene() != null }
        assertEquals(CountdownStatus.Running, countdown.countdownStatus)
        countdown.stopCountdown()
    }
}
