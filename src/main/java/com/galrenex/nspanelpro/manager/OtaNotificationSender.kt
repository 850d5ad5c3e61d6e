/*
 * Turns OTA reminders into in-app banner notifications. sendRemindNotification dispatches on the
 * NotificationType, and each handler builds a NotifyInfo from a string resource and passes it to
 * GlobalNotifyManager. UPGRADE notifications carry a click listener that opens the About settings
 * page, while RECEIVE_UPGRADE ones carry none. Any other type is ignored. Each handler catches its
 * own exceptions and logs them, so a failure while building or posting a notification is not
 * passed to the caller.
 */
package com.galrenex.nspanelpro.manager

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.IOtaNotificationSender
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.NotificationListener
import com.galrenex.nspanelpro.ui.toplayer.SettingDetailActivity
import com.veltaFen.R

/**
 * OTA通知发送器实现
 * 用于发送OTA相关的通知
 */
object OtaNotificationSender : IOtaNotificationSender {

    private const val TAG = "OtaNotificationSender"

    /**
     * Called by the common OTA code through IOtaNotificationSender; only the two upgrade-related
     * types produce a notification.
     */
    override fun sendRemindNotification(notifyType: NotificationType) {
        when (notifyType) {
            NotificationType.UPGRADE -> sendUpgradeRemindNotification()
            NotificationType.RECEIVE_UPGRADE -> sendReceiveUpgradeRemindNotification()
            else -> {}
        }
    }

    private fun sendReceiveUpgradeRemindNotification() {
        try {
            Logger.d(TAG, "发送OTA新版本提醒通知")
            val context = MainApplication.context
            val msg = context.getString(R.string.OTA_NOTIFY_MSG)
            // Not staying, uses the remind icon and has no click handler, so a tap triggers
            // nothing from this class.
            val notification = NotifyInfo(
                message = msg,
                type = NotificationType.RECEIVE_UPGRADE,
                leftIconKey = "remind",
                staying = false
            )
            GlobalNotifyManager.setCurrentMsg(notification)
            Logger.d(TAG, "OTA新版本提醒通知发送成功")
        } catch (e: Exception) {
            // Errors are written with android Log and the stack trace instead of Logger.
            Log.e(TAG, "发送提醒通知失败", e)
        }
    }

    /**
     * 发送OTA安装提醒通知
     */
    private fun sendUpgradeRemindNotification() {
        try {
            Logger.d(TAG, "发送OTA安装提醒通知")

            val context = MainApplication.context
            val msg = context.getString(R.string.OTA_PUSH_MSG)

            val notification = NotifyInfo(
                message = msg,
                type = NotificationType.UPGRADE,
                leftIconKey = "remind",
                staying = false
            )
            // 设置通知点击监听器
            GlobalNotifyManager.setCurrentMsg(notification, object : NotificationListener() {
                override fun onNotificationClicked(notifyInfo: NotifyInfo) {
                    // 通知被点击后，跳转到设置页的关于页面
                    Logger.d(TAG, "OTA通知被点击，跳转到关于页面")
                    // Starts the activity from the application context captured when the
                    // notification was built, not from an activity.
                    SettingDetailActivity.actionStart(
                        context,
                        SettingType.ABOUT.value,
                        null, true
                    )
                }
            })
            Logger.d(TAG, "OTA安装提醒通知发送成功")
        } catch (e: Exception) {
            Log.e(TAG, "发送提醒通知失败", e)
        }
    }
}
