package com.galrenex.localscene

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.manager.notify.INotifyUIDelegate
import com.galrenex.common.manager.notify.NotifyUIDelegateManager
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.repository.message_center.RemindMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/** A notification action reaches the app's notification UI (the delegate the app registers) with the scene's id and text. */
@RunWith(RobolectricTestRunner::class)
class LocalSceneNotificationTest {
    @Test
    fun notificationActionReachesTheUi() {
        // The delegate is called from the scene's coroutines, not the test thread, hence the
        // synchronized list.
        val shown = Collections.synchronizedList(mutableListOf<Pair<String?, NotificationInfo?>>())
        // Banner and strong-remind both record the same pair, so the test holds whichever path the
        // ALARM_CLOCK scene takes.
        NotifyUIDelegateManager.delegate = object : INotifyUIDelegate {
            override suspend fun handleBannerAction(relatedId: String?, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?) { shown.add(relatedId to notificationInfo) }
            override suspend fun handleStrongRemindAction(relatedId: String?, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?) { shown.add(relatedId to notificationInfo) }
            override fun handleMessageBoardAction(remindMessage: RemindMessage?) {}
        }
        val info = NotificationInfo("clock", "Lamp is on")
        SceneRig.start("lamp1" to "off", scenes = listOf(LocalSceneEntity("tell", "OR", listOf(SceneRig.onTrigger("lamp1")), listOf(Action(ActionType.Notification, notificationInfo = info)), sceneType = SceneType.ALARM_CLOCK)))

        // 10 is attemptSeconds.
        SceneRig.switchOnUntilRun("lamp1", "tell", 10)
        assertEquals(OperationExecuteResultCode.Success.value, SceneRig.logsOf("tell").first().operationExecuteResults.single().result)
        // relatedId is the scene's id.
        assertEquals("tell" to info, shown.first())
    }
}
