/*
 * Passes a strong-reminder notification, with its related id and triggering device, to the
 * registered UI delegate and converts the outcome into an integer result code.
 */
package com.galrenex.common.manager.notify.action_executors

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.manager.notify.NotifyUIDelegateManager
import com.galrenex.common.model.OperationExecuteResultCode

//强提醒
suspend fun acceptStrongRemindAction(relatedId: String? = null, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?): Int {
    try {
        Logger.d(NotifyDispatcher.TAG, "执行强提醒动作 $notificationInfo")
        // relatedId defaults to null, so callers may omit it; a missing delegate skips the handler
        // but still yields Success.
        NotifyUIDelegateManager.delegate?.handleStrongRemindAction(relatedId,notificationInfo,triggerDevice)
        return OperationExecuteResultCode.Success.value
    } catch (e: Exception) {
        Logger.e(NotifyDispatcher.TAG, "执行强提醒动作失败：$e")
        return OperationExecuteResultCode.Fail.value
    }
}
