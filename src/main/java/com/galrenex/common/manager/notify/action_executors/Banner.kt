/*
 * Forwards a banner notification, with its related id and triggering device, to the registered UI
 * delegate and turns the outcome into an integer result code, logging under the dispatcher tag.
 */
package com.galrenex.common.manager.notify.action_executors

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.manager.notify.NotifyUIDelegateManager
import com.galrenex.common.model.OperationExecuteResultCode

/**
 * 横幅
 */
suspend fun acceptBannerAction(relatedId: String?, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?): Int {
    try {
        Logger.d(NotifyDispatcher.TAG, "执行横幅动作 $notificationInfo")
        // If no delegate is set, the ?. call runs nothing and Success is still returned; only an
        // exception from the handler yields Fail.
        NotifyUIDelegateManager.delegate?.handleBannerAction(relatedId, notificationInfo, triggerDevice)
        return OperationExecuteResultCode.Success.value
    } catch (e: Exception) {
        Logger.e(NotifyDispatcher.TAG, "执行横幅动作失败：$e")
        return OperationExecuteResultCode.Fail.value
    }
}
