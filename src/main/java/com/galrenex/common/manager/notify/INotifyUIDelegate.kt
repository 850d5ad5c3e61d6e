package com.galrenex.common.manager.notify

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.repository.message_center.RemindMessage

/**
 * 通知 UI 操作代理。
 * 由上层（如 app 层）实现，处理横幅操作、强提醒操作的对外展示。
 */
interface INotifyUIDelegate {

    /**
     * 点击横幅处理
     * @param relatedId 关联 Id
     * @param notificationInfo 通知基本信息
     * @param triggerDevice 触发通知的设备信息
     */
    suspend fun handleBannerAction(
        relatedId: String?,
        notificationInfo: NotificationInfo?,
        triggerDevice: DeviceEntity?,
    )

    /**
     * 点击强提醒处理
     * @param relatedId 关联 Id
     * @param notificationInfo 通知基本信息
     * @param triggerDevice 触发通知的设备信息
     */
    suspend fun handleStrongRemindAction(
        relatedId: String? = null,
        notificationInfo: NotificationInfo?,
        triggerDevice: DeviceEntity?,
    )

    /**
     * 点击 Message Board 处理
     * @param remindMessage 消息详情
     */
    fun handleMessageBoardAction(remindMessage: RemindMessage?)
}
