package com.galrenex.localscene.ui_delegate

import com.galrenex.common.db.entity.NotificationInfo

/**
 * LocalSceneModule 的 UI 层实现接口。
 *
 * <h3>注册</h3>
 * UI 层需要通过 [LocalSceneUIDelegateManager] 将实现的对象注册到 COMMON 层。
 */
interface ILocalSceneUIDelegate {
    /**
     * 处理本地场景中的通知动作。
     *
     * @param notificationInfo 通知信息。
     * @param triggerDeviceId 触发通知的设备 ID。
     */
    suspend fun handleNotificationAction(
        notificationInfo: NotificationInfo,
        triggerDeviceId: String? = null
    )
}
