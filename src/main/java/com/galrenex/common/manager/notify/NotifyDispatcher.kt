/*
 * Routes notification action events to their executors and returns an integer result code. Each
 * event first goes through a do-not-disturb check in canExecute, which reads DndRuntime state. The
 * when branch on the action's subtype then decides whether a blocked event still runs. dispatches
 * runs a list of events in order and reduces their codes to one.
 */
package com.galrenex.common.manager.notify

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.dnd_mode.DndRuntime
import com.galrenex.common.manager.notify.action_executors.acceptBannerAction
import com.galrenex.common.manager.notify.action_executors.acceptMessageBoardAction
import com.galrenex.common.manager.notify.action_executors.acceptScreenBackLightAction
import com.galrenex.common.manager.notify.action_executors.acceptStrongRemindAction
import com.galrenex.common.manager.notify.action_executors.acceptVoiceAction
import com.galrenex.common.model.BannerAction
import com.galrenex.common.model.LightScreenAction
import com.galrenex.common.model.MessageBoardAction
import com.galrenex.common.model.NotifyActionEvent
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.model.SoundAction
import com.galrenex.common.model.StrongRemindAction

/**
 * 通知执行分发器。
 * 根据 NotifyFormAction 子类型将事件调用对应的 action_executors 执行，并返回 OperationExecuteResultCode 的 value。
 */
object NotifyDispatcher {

    val TAG: String = "NotifyDispatcher"

    /**
     * 单事件分发，返回 OperationExecuteResultCode 的 value。
     */
    suspend fun dispatch(context: Context, event: NotifyActionEvent): Int {
        // Starts as Success, so an event that is blocked, or whose action matches no branch,
        // reports Success rather than a failure code.
        var resultCode: Int = OperationExecuteResultCode.Success.value
        // The DND check is done once, before branching, so every subtype sees the same decision.
        val accept = canExecute(event)
        Logger.d(TAG, "dispatch event: $event, accept: $accept")
        when (val formAction = event.action) {
            is SoundAction -> {
                // A sound action can bypass DND when forceExecute is set.
                if (accept || formAction.forceExecute) {
                    // The executor gets null when the event was allowed and 0 when it runs only
                    // because it was forced.
                    val feedback = if (accept) null else 0
                    resultCode = acceptVoiceAction(
                        context,
                        formAction.relatedId,
                        formAction.voiceInfo,
                        feedback,
                    )
                }
            }

            is BannerAction -> {
                if (accept) {
                    resultCode = acceptBannerAction(
                        formAction.relatedId,
                        formAction.notificationInfo,
                        formAction.triggerDevice,
                    )
                }
            }

            is StrongRemindAction -> {
                if (accept) {
                    resultCode = acceptStrongRemindAction(
                        formAction.relatedId,
                        formAction.notificationInfo,
                        formAction.triggerDevice,
                    )
                }
            }

            is LightScreenAction -> {
                // Turning the screen light off (status false) always runs, even under DND; only
                // turning it on needs the check.
                if (accept || !formAction.status) {
                    resultCode = acceptScreenBackLightAction(formAction.status)
                }
            }

            is MessageBoardAction -> {
                if (accept) {
                    resultCode = acceptMessageBoardAction(formAction.remindMessage)
                }
            }
        }

        return resultCode
    }

    /**
     * 列表分发，返回第一个非成功的 result_code，全成功返回 success.value。
     */
    suspend fun dispatches(context: Context, events: List<NotifyActionEvent>): Int {
        // map runs every event in order, so a failing event does not stop the later ones from
        // executing.
        val results = events.map { dispatch(context, it) }
        // Codes [Success, X, Y] return X, the earliest non-success code; an empty list returns
        // Success.
        return results.firstOrNull { it != OperationExecuteResultCode.Success.value }
            ?: OperationExecuteResultCode.Success.value
    }

    private fun canExecute(event: NotifyActionEvent): Boolean {
        // Events without a type are never filtered by DND.
        if (event.notifyType == null) return true
        if (!DndRuntime.isDndActive()) return true
        // With DND active but no config loaded, the event is still allowed.
        val config = DndRuntime.config ?: return true
        // Under active DND with a config, the event's type must be listed in allowTypes, or the
        // event is blocked.
        return config.allowTypes.contains(event.notifyType)
    }

}
