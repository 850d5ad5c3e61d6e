package com.galrenex.common.manager.scene

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.manager.dnd_mode.DndRuntime
import com.galrenex.common.manager.notify.INotifyUIDelegate
import com.galrenex.common.manager.notify.NotifyUIDelegateManager
import com.galrenex.common.model.DndActiveReason
import com.galrenex.common.model.DndConfig
import com.galrenex.common.model.DndNotifyType
import com.galrenex.common.model.DndTimeRange
import com.galrenex.common.model.ManualDnd
import com.galrenex.common.repository.message_center.RemindMessage
import com.galrenex.common.model.ScheduleDnd
import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.setting_config.SecureConfigManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A cloud scene's critical alert pops up on the panel, unless do-not-disturb holds scene triggers back. */
@RunWith(RobolectricTestRunner::class)
class SceneManagerTest {
    @Test
    fun criticalAlertRespectsDnd() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The key store provider must be in place before SecureConfigManager.initialize, which
        // reads its key through it.
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        SceneManager.initialize(context)
        val shown = mutableListOf<String?>()
        // Only strong reminders are recorded, as "<relatedId> <desc>", so banners and message
        // board calls never show up in shown.
        NotifyUIDelegateManager.delegate = object : INotifyUIDelegate {
            override suspend fun handleBannerAction(relatedId: String?, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?) {}
            override suspend fun handleStrongRemindAction(relatedId: String?, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?) {
                shown += "$relatedId ${notificationInfo?.desc}"
            }
            override fun handleMessageBoardAction(remindMessage: RemindMessage?) {}
        }
        val alert = """{"contentType":"custom","content":"Smoke"}"""
        // This sets manual do-not-disturb on or off with the schedule disabled; allow lists the
        // notify types still let through while it is on.
        fun dnd(on: Boolean, allow: Set<DndNotifyType>) = DndRuntime.updateConfig(
            context, DndConfig(ManualDnd(on), ScheduleDnd(false, DndTimeRange(null, null), emptySet()), DndActiveReason.MANUAL, allow))

        // With do-not-disturb off, s1 shows. With nothing allowed, s2 is held back. With scene
        // triggers allowed, s3 shows.
        SceneManager.handleSceneCriticalAlert(alert, "s1")
        dnd(true, emptySet())
        SceneManager.handleSceneCriticalAlert(alert, "s2")
        dnd(true, setOf(DndNotifyType.SCENE_TRIGGER))
        SceneManager.handleSceneCriticalAlert(alert, "s3")
        // Turning do-not-disturb off again keeps the stored config from reaching other tests.
        dnd(false, emptySet())

        assertEquals(listOf("s1 Smoke", "s3 Smoke"), shown)
    }
}
