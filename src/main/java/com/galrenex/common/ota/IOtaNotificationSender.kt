package com.galrenex.common.ota

import com.galrenex.common.repository.message_center.NotificationType

/**
 * OTA通知发送接口
 *
 */
interface IOtaNotificationSender {
    
    /**
     * 发送提醒通知
     * @param notifyType 通知类型
     */
    fun sendRemindNotification(notifyType: NotificationType)
}
