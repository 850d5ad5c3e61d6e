/*
 * Turns a scene's notification action into one or more notify events and passes them to
 * NotifyDispatcher, returning the dispatcher's result code. handleNotificationAction branches on
 * the string type of the NotificationInfo. The device branch hands off to
 * handleSensorDeviceNotificationAction, which looks up the triggering device, refreshes the notify
 * info from that device, and sends a light-screen event ahead of the reminder. Unknown types and
 * missing data give the Fail code.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.model.BannerAction
import com.galrenex.common.model.DndNotifyType
import com.galrenex.common.model.LightScreenAction
import com.galrenex.common.model.NotifyActionEvent
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.model.StrongRemindAction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.getDeviceNotifyInfo
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.sceneTypeToDndNotifyType

suspend fun handleNotificationAction(
    context: Context,
    relatedId: String,
    sceneType: SceneType,
    triggerSource: TriggerSource,
    notificationInfo: NotificationInfo?
): Int {
    // A missing NotificationInfo ends the action with Fail before anything is dispatched.
    if (notificationInfo == null) return OperationExecuteResultCode.Fail.value
    // The DND notify type is worked out once from the scene type and attached to every event
    // dispatched below.
    val type = sceneTypeToDndNotifyType(sceneType)
    Log.d("NotificationAction", "handleNotificationAction:  $notificationInfo")
    when (notificationInfo.type) {
        "clock" -> {
            // Clock reminders show a banner when the system bright-screen setting is on, and a
            // strong reminder when it is off.
            return if (SystemSettingManager.isBrightScreen().value) {
                NotifyDispatcher.dispatch(context, NotifyActionEvent(type, BannerAction(relatedId, notificationInfo)))
            } else {
                NotifyDispatcher.dispatch(context, NotifyActionEvent(type, StrongRemindAction(relatedId, notificationInfo)))
            }
        }

        "deviceNotify" -> {
            return handleSensorDeviceNotificationAction(context, relatedId, type, triggerSource, notificationInfo)
        }

        "security" -> {
            // The trigger source must carry a device id, because a null id throws here. The
            // looked-up device, which may be null, goes into the strong reminder.
            val deviceEntity = DeviceRepository.getInstance(context).getDeviceById(triggerSource.deviceId!!)
            return NotifyDispatcher.dispatch(context, NotifyActionEvent(type, StrongRemindAction(relatedId, notificationInfo, deviceEntity)))
        }

        "scene" -> {
            val result = NotifyDispatcher.dispatch(context, NotifyActionEvent(type, StrongRemindAction(relatedId, notificationInfo)))
            // The critical alert message is saved after dispatch, whatever code the dispatch
            // returned.
            SceneManager.saveCriticalAlertMessage()
            return result
        }
    }
    // Any type other than the four handled strings falls through to Fail.
    return OperationExecuteResultCode.Fail.value
}

private suspend fun handleSensorDeviceNotificationAction(
    context: Context,
    relatedId: String,
    notifyType: DndNotifyType?,
    triggerSource: TriggerSource,
    notificationInfo: NotificationInfo
): Int {
    // An unknown device ends the action with Fail, and nothing is dispatched.
    val deviceEntity = DeviceRepository.getInstance(context).getDeviceById(triggerSource.deviceId!!) ?: return OperationExecuteResultCode.Fail.value
    val pair =
        getDeviceNotifyInfo(deviceEntity, triggerSource, "notification")
    // The copy carries the device-specific notify info. When getDeviceNotifyInfo returns null, the
    // copy's notifyInfo is null.
    val info = notificationInfo.copy(notifyInfo = pair?.second)
    // The reminder form follows the type configured on the original notification
    when (notificationInfo.notifyInfo!!.type) {
        NotificationType.NORMAL -> {
            // Each branch sends the light-screen event first and then the reminder, both in one
            // dispatches call.
            return NotifyDispatcher.dispatches(context, listOf(NotifyActionEvent(notifyType, LightScreenAction(true)), NotifyActionEvent(notifyType, BannerAction(relatedId, info, deviceEntity))))
        }

        NotificationType.ALERT -> {
            return NotifyDispatcher.dispatches(context, listOf(NotifyActionEvent(notifyType, LightScreenAction(true)), NotifyActionEvent(notifyType, StrongRemindAction(relatedId,  info, deviceEntity))))
        }

        else -> {
            return OperationExecuteResultCode.Fail.value
        }
    }
}
