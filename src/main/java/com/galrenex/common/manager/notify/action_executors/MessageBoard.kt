/*
 * Hands a reminder message to the registered UI delegate's message-board handler and reports the
 * outcome as an integer result code.
 */
package com.galrenex.common.manager.notify.action_executors

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.manager.notify.NotifyUIDelegateManager
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.repository.message_center.RemindMessage

//留言板
fun acceptMessageBoardAction(remindMessage: RemindMessage?): Int {
    try {
        Logger.d(NotifyDispatcher.TAG, "执行留言板动作 $remindMessage")
        // With no delegate set nothing runs, yet Success is returned; only an exception thrown by
        // the handler gives Fail.
        NotifyUIDelegateManager.delegate?.handleMessageBoardAction(remindMessage)
        return OperationExecuteResultCode.Success.value
    } catch (e: Exception) {
        Logger.e(NotifyDispatcher.TAG, "执行留言板动作失败： $e")
        return OperationExecuteResultCode.Fail.value
    }
}
