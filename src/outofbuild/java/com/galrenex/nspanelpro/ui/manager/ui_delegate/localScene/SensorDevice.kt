/*
 * Turns a stored sensor-device notification into output for the user. It resolves the device
 * behind the notification and builds its message with getDeviceNotifyInfo. It then shows the
 * message either as an in-app notification (NORMAL) or by opening the full-screen
 * StrongReminderActivity (ALERT). If the notify info, the device or the message is missing, the
 * call ends after at most one log line, and both handled types first set the screen backlight
 * status to true.
 */
package com.galrenex.nspanelpro.ui.manager.ui_delegate.localScene

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.repository.message_center.getDeviceNotifyInfo
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.matterhub.MatterHubService
import com.galrenex.nspanelpro.ui.activity.StrongReminderActivity
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.NotificationListener
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.veltaFen.R

/**
 * 处理传感器设备通知动作
 */
private const val TAG = "handleSensorDeviceNotificationAction"

suspend fun handleSensorDeviceNotificationAction(
    context: Context,
    relatedId: String,
    notificationInfo: NotificationInfo,
    triggerSource: TriggerSource
) {
    val notifyInfo = notificationInfo.notifyInfo ?: run {
        Log.d(TAG, "无通知消息")
        return
    }

    // 根据通知类型获取通知内容
    val type = notifyInfo.type
    Log.d(TAG, "handleSensorDeviceNotificationAction : $type")
    val deviceId = notifyInfo.id
    val deviceRepository = DeviceRepository(context)
    // The id from the notify info is converted to a string for the repository lookup. An id with
    // no matching device ends the handling here.
    val device = deviceRepository.getDeviceById(deviceId.toString()) ?: run {
        Log.d(TAG, "找不到设备 $deviceId")
        return
    }
    // Only the second component of the returned value is used below, as the message.
    val deviceMessage =
        getDeviceNotifyInfo(device, triggerSource, "notification") ?: return

    when (type) {
        NotificationType.NORMAL -> {
            SystemSettingManager.setScreenBlackLightSatus(true)

            val deviceMessage = deviceMessage.second
            GlobalNotifyManager.setCurrentMsg(deviceMessage)

            // 根据应用是否在后台来选择context
            val targetContext = if (MainApplication.isAppInBackground) {
                MatterHubService.applicationContext
            } else {
                ActivityCollector.getTopActivity()
            }

            // A new listener object is built on every call, and its listenerId is the device id.
            val notificationListener = object : NotificationListener() {
                override val listenerId: String = device.deviceId // 监听器唯一标识

                override fun onNotificationClicked(notifyInfo: NotifyInfo) {
                    DeviceUtils.startDeviceDetailActivity(targetContext as Context, device)
                }
            }

            GlobalNotifyManager.removeNotificationListener(notificationListener)
            GlobalNotifyManager.addNotificationListener(notificationListener)
        }

        com.galrenex.common.repository.message_center.NotificationType.ALERT -> {
            // fmName stays "Unknown" when the device has no family id or no family is found. For
            // example, a family named Kitchen gives a location of the DEVICE_LOCATES text followed
            // by ":Kitchen".
            var fmName = "Unknown"
            // 闹铃界面
            SystemSettingManager.setScreenBlackLightSatus(true)
            device.familyId?.let {
                FamilyInfoRepository.getInstance(MatterHubService.applicationContext)
                    .getFamilyById(it)?.let {
                        fmName = it.name
                    }
            }
            val location = "${context.getString(R.string.DEVICE_LOCATES)}:$fmName"
            // 通知到强提醒界面
            // 根据应用是否在后台来选择context
            val targetContext = if (MainApplication.isAppInBackground) {
                // Unlike the NORMAL branch, the foreground case uses the context passed in rather
                // than the top activity.
                MatterHubService.applicationContext
            } else {
                context
            }

            // The reminder text is the device name, a space and the message, for example "Door
            // sensor Opened". The related id, device id, and the notification's stopMusicWhenClose
            // and screenAlwaysOn flags are passed through unchanged.
            StrongReminderActivity.start(
                targetContext,
                relatedId,
                "${device.name} ${deviceMessage.second.message}",
                location,
                notificationInfo.stopMusicWhenClose,
                null,
                device.deviceId,
                notificationInfo.screenAlwaysOn
            )

        }

        else -> {
            // Types other than NORMAL and ALERT are only logged, and under a different tag from
            // the rest of this function.
            Log.d(
                "LocalSceneUIDelegateImpl",
                "handleSensorDeviceNotificationAction 未处理类型: $type"
            )
        }
    }
}
