package com.galrenex.common.manager.alarm

import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.manager.eventually
import com.galrenex.common.model.LocalSceneLog
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.service_manager.ILocalSceneService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.ui_delegate.ICommonUIDelegate
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An enabled alarm clock runs as a local timer scene; a one-shot alarm is switched off once its scene has fired. */
@RunWith(RobolectricTestRunner::class)
class AlarmManagerTest {
    @Test
    fun oneShotAlarmSwitchesOffAfterFiring() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        // Every String method answers with its own name and every other method gets null. A method
        // with a primitive return type would throw NullPointerException through the proxy.
        CommonUIDelegateManager.setDelegate(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICommonUIDelegate::class.java)) { _, method, _ ->
            if (method.returnType == String::class.java) method.name else null
        } as ICommonUIDelegate)
        val sceneLogs = MutableSharedFlow<LocalSceneLog>()
        // Only getLocalSceneLogEvents is answered; sceneLogs is the flow the alarm manager
        // collects scene logs from.
        ServiceManager.localSceneService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILocalSceneService::class.java)) { _, method, _ ->
            if (method.name == "getLocalSceneLogEvents") sceneLogs else null
        } as ILocalSceneService
        val alarms = AlarmManager.getInstance(context)
        val scenes = LocalSceneRepository.getInstance(context)
        // Empty days make a one-shot alarm; days 1..5 repeat.
        alarms.addAlarm(AlarmEntity("alarm-once", 7, 30, true, emptyList(), 0))
        alarms.addAlarm(AlarmEntity("alarm-weekdays", 8, 0, true, listOf(1, 2, 3, 4, 5), 0))
        alarms.initialize()
        // A MutableSharedFlow without replay drops emits that have no subscriber, so the collector
        // must be running before the first emit.
        eventually { sceneLogs.subscriptionCount.value > 0 }

        // A repeating alarm's log must leave it enabled, which is checked at the end.
        sceneLogs.emit(LocalSceneLog("alarm-weekdays", TriggerSource("timer"), "OR", emptyList(), 0))

        // The time zone collector may rebuild the enabled alarms' scenes after the first log: the one-shot log comes again until it holds.
        eventually { runBlocking {
            // The log is emitted again on each poll, so one lost during a scene rebuild is sent
            // again.
            sceneLogs.emit(LocalSceneLog("alarm-once", TriggerSource("timer"), "OR", emptyList(), 0))
            alarms.getAlarm("alarm-once")?.permission == false && scenes.getSceneByRelatedId("alarm-once") == null
        } }
        // Alarm days 1..5 become scene timer days 0..4, one less each.
        eventually { runBlocking { scenes.getSceneByRelatedId("alarm-weekdays")?.triggerSources?.single()?.timerInfo?.days == listOf(0, 1, 2, 3, 4) } }
        assertEquals(true, alarms.getAlarm("alarm-weekdays")?.permission)
    }
}
