package com.galrenex.localscene

import android.app.AlarmManager
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.TimerInfo
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.temporal.ChronoUnit

/** A stored scene with a one-shot timer sets its alarm; the alarm's broadcast runs the scene's action and the log is emitted. */
@RunWith(RobolectricTestRunner::class)
class LocalSceneTimerTest {
    @Test
    fun onceTimerFiresAndRunsItsAction() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        // Both onCreate and onStartCommand run before the service is registered.
        val service = Robolectric.buildService(LocalSceneService::class.java).create().startCommand(0, 1).get()
        ServiceManager.localSceneService = service
        // The collector must be active before the scene runs; the loop below waits until it has
        // subscribed.
        val log = async(Dispatchers.Default) { service.localSceneLogEvents.first() }
        withTimeout(20_000) { while (service.localSceneLogEvents.subscriptionCount.value == 0) delay(50) }
        // An hour ahead, so the alarm cannot come due during the test; truncated to millis so
        // triggerAtMs can be compared exactly.
        val at = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MILLIS)
        // Always three fraction digits: an instant with millis 0 prints "…:30Z", which becomes
        // "…:30.000Z"; one with 50 ms becomes "…:30.050Z".
        val trigger = TriggerSource("timer", TimerInfo("t1", "once", at.toString().replace(Regex("(\\.\\d{3})?Z$"), "") + ".${"%03d".format(at.toEpochMilli() % 1000)}Z", emptyList()))
        LocalSceneRepository.getInstance(context).insertScene(LocalSceneEntity("scene1", "OR", listOf(trigger), listOf(Action(ActionType.Delay, delayTime = 0))))

        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val alarm = withTimeout(20_000) {
            var next = alarms.nextScheduledAlarm
            while (next == null) { delay(50); next = alarms.nextScheduledAlarm }
            next
        }
        // The alarm is set exactly at the timer's time.
        assertEquals(at.toEpochMilli(), alarm.triggerAtMs)
        // The alarm's saved intent is delivered by hand instead of waiting for the clock.
        TimerReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)

        val fired = withTimeout(20_000) { log.await() }
        assertEquals("scene1", fired.relatedId)
        assertEquals(OperationExecuteResultCode.Success.value, fired.operationExecuteResults.single().result)
    }
}
