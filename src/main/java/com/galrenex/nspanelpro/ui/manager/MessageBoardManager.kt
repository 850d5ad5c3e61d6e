/*
 * Listens to the repository's remind-message flow and turns each new value into a message-board
 * notification. init starts one collecting coroutine on the main dispatcher, replacing any earlier
 * one, and destroy cancels it. The collector reads the flag set by setMessageBoardVisible to skip
 * notifying while the board is shown. The last value received is kept so that isAlertMessage can
 * report whether it was ALERT.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.model.DndNotifyType
import com.galrenex.common.model.MessageBoardAction
import com.galrenex.common.model.NotifyActionEvent
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.message_center.MessageBoardRepository
import com.galrenex.common.repository.message_center.RemindMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.drop

/** Message Board Manager */
object MessageBoardManager {

    private const val TAG = "MessageBoardManager"
    /**
     * With SupervisorJob, a failed listening job does not cancel the scope, so a later init can
     * still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var listeningJob: Job? = null
    private val messageBoardRepository = MessageBoardRepository.getInstance()
    private var remindMessage: RemindMessage? = null
    private var isMessageBoardVisible = false

    fun setMessageBoardVisible(visible: Boolean) {
        isMessageBoardVisible = visible
    }

    fun isAlertMessage(): Boolean {
        return remindMessage == RemindMessage.ALERT
    }

    fun init(context: Context) {
        Logger.d(TAG, "创建留言板监听")
        // Cancelling the earlier listener keeps repeated init calls from stacking collectors.
        if (listeningJob != null) {
            listeningJob?.cancel()
        }
        listeningJob =
                scope.launch {
                    // drop(1) skips the first emission, so only values arriving after that are
                    // handled.
                    messageBoardRepository.getRemindMessageStringFlow().drop(1).collect {
                        messageBoard ->
                        Log.d(TAG, "getMessageBoardFlow: $messageBoard")
                        // 清空remindMessage
                        DeviceInfoRepository.setDeviceInfoParam("remindMessage", "")

                        // Set before the visibility check, so isAlertMessage reflects the latest
                        // value even when no notification is sent.
                        remindMessage = RemindMessage.fromValue(messageBoard)
                        if (isMessageBoardVisible) {
                            Log.d(TAG, "当前在留言板页面，不处理通知")
                            return@collect
                        }
                        val config = messageBoardRepository.getMessageBoardConfig()
                        Log.d(TAG, "getMessageBoard config: $config")
                        // Marks the board unread with a new timestamp. A config that is already
                        // unread is left as it is and keeps its older updateTime.
                        if (config.isRead) {
                            messageBoardRepository.setMessageBoardConfig(
                                    config.copy(
                                            isRead = false,
                                            updateTime = System.currentTimeMillis().toString()
                                    )
                            )
                        }
                        // Reached only while the board is not visible. It sends the latest remind
                        // message to the notification dispatcher.
                        NotifyDispatcher.dispatch(
                                context,
                                NotifyActionEvent(
                                        DndNotifyType.MESSAGE_BOARD,
                                        MessageBoardAction(remindMessage)
                                )
                        )
                    }
                }
    }

    /**
     * Only stops collection. remindMessage and the visibility flag keep their last values.
     */
    fun destroy() {
        Logger.d(TAG, "关闭留言板监听")
        listeningJob?.cancel()
        listeningJob = null
    }
}
