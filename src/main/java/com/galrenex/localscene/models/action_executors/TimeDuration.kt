/*
 * Carries out one duration-timer device action for a local scene and returns a numeric result
 * code. The action's durationInfo.type picks one of three paths. "random" sends either the start
 * or the end commands, depending on which edge of the current random window is closer to now.
 * "repeat" sends one command set once. "alternate" sends the start commands, reports the next run
 * time, suspends for a number of minutes read from the timer string, then sends the end commands
 * and reports again. Every thrown exception, including failed format checks, is turned into the
 * Fail code.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ControlSource
import com.galrenex.common.model.LocalSceneTrigger
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.localscene.models.trigger_executors.nextActionReport
import com.galrenex.localscene.utils.resolveRandomSchedule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * Starts from the Success code and overwrites it with each device call's result; the value
 * returned is the last one assigned.
 */
suspend fun acceptDeviceDurationTimerAction(context: Context, relatedId: String, triggerSource: TriggerSource, action: Action): Int {
    var status: Int = OperationExecuteResultCode.Success.value
    try {
        Logger.d("LocalSceneExecutor", "开始执行循环定时器")
        // The timer string is split on single spaces, so repeated spaces yield empty fields that
        // still count toward the size checks below.
        val timeSplit = triggerSource.timerInfo!!.time.split(" ")
        val type = action.durationInfo!!.type
        // check throws IllegalStateException, which the outer catch turns into Fail; only "random"
        // may skip the two-field minimum.
        check(timeSplit.size >= 2 || type == "random") {
            "时间格式不对 ${triggerSource.timerInfo!!.time}"
        }
        // "alternate" reads timeSplit[2] as its duration in minutes, so it needs at least three
        // fields.
        check(type != "alternate" || timeSplit.size >= 3) { "时间格式不对 ${triggerSource.timerInfo!!.time}" }
        when(type){
            "random" -> {
                // randomInfo is only required to be present and is then used just in the log line.
                val randomInfo = checkNotNull(triggerSource.timerInfo?.randomInfo) {
                    "random 定时器缺少随机窗口信息"
                }
                // A null schedule from resolveRandomSchedule means no usable window, so the action
                // fails instead of guessing.
                val currentSchedule = checkNotNull(
                    resolveRandomSchedule(relatedId, triggerSource.timerInfo!!, System.currentTimeMillis())
                ) {
                    "random 定时器没有可执行的时间窗口 ${triggerSource.timerInfo}"
                }
                // Start commands when now is nearer the window start than its end
                val startAction =
                    abs(System.currentTimeMillis() - currentSchedule.startTs) <= abs(System.currentTimeMillis() - currentSchedule.endTs)

                Logger.d("LocalSceneExecutor", "执行 random 设备动作 startAction=$startAction currentSchedule=$currentSchedule")
                withContext(Dispatchers.IO) {
                    // Example: for a window from 10:00 to 10:30 at 10:10, the distances are 10 and
                    // 20 minutes, so startCommands are sent; an exact tie also chooses start.
                    status = if (startAction) {
                        Logger.d("LocalSceneExecutor", "开始执行random startDo: deviceId=${action.deviceId} startDo:${action.durationInfo!!.startCommands!!}")
                        OperatorUtil.changeDeviceStatus(
                            context,
                            action.deviceId!!,
                            action.durationInfo!!.startCommands!!,
                            ControlSource.LocalSceneTime(LocalSceneTrigger.duration)
                        )
                    } else {
                        Logger.d("LocalSceneExecutor", "开始执行random endDo: deviceId=${action.deviceId} endDo:${action.durationInfo!!.endCommands!!}")
                        OperatorUtil.changeDeviceStatus(
                            context,
                            action.deviceId!!,
                            action.durationInfo!!.endCommands!!,
                            ControlSource.LocalSceneTime(LocalSceneTrigger.duration)
                        )
                    }

                    Logger.d("LocalSceneExecutor", "random 定时器执行结果: deviceId=${action.deviceId}, result=$status, randomInfo=$randomInfo")
                }
            }
            "repeat" -> {
                // "repeat" sends only durationInfo.commands and never touches the start or end
                // command sets.
                withContext(Dispatchers.IO) {
                    Logger.d("LocalSceneExecutor", "开始执行设备动作 deviceId=${action.deviceId}")
                    status = OperatorUtil.changeDeviceStatus(
                        context,
                        action.deviceId!!,
                        action.durationInfo!!.commands!!,
                        ControlSource.LocalSceneTime(LocalSceneTrigger.duration)
                    )
                    Logger.d("LocalSceneExecutor", "执行设备动作结果: deviceId=${action.deviceId}, result=$status")
                }
            }
            "alternate" -> {
                // Minutes are converted to milliseconds, so a field of "5" becomes 300000; a
                // non-numeric field throws NumberFormatException and ends as Fail.
                val duration = (timeSplit[2].toLong()) * 60 * 1000
                withContext(Dispatchers.IO) {
                    Logger.d("LocalSceneExecutor", "开始执行startDo: deviceId=${action.deviceId} startDo:${action.durationInfo!!.startCommands!!}")
                    status = OperatorUtil.changeDeviceStatus(
                        context,
                        action.deviceId!!,
                        action.durationInfo!!.startCommands!!,
                        ControlSource.LocalSceneTime(LocalSceneTrigger.duration)
                    )
                    Logger.d("LocalSceneExecutor", "执行设备动作结果: deviceId=${action.deviceId}, result=$status")
                    // The report passes nextTs as the moment the end commands are due, before the
                    // coroutine suspends.
                    nextActionReport(
                        context,
                        relatedId,
                        listOf(action),
                        triggerSource,
                        nextTs = System.currentTimeMillis() + duration
                    )
                    // Cancellation during this delay throws CancellationException, an Exception
                    // subtype, so the catch below returns Fail and the end commands are not sent.
                    delay(duration)
                    Logger.d("LocalSceneExecutor", "开始执行endDo: deviceId=${action.deviceId} endDo:${action.durationInfo!!.endCommands!!}")
                    // This assignment replaces the start result, so the returned status reflects
                    // only the end commands.
                    status = OperatorUtil.changeDeviceStatus(
                        context,
                        action.deviceId!!,
                        action.durationInfo!!.endCommands!!,
                        ControlSource.LocalSceneTime(LocalSceneTrigger.duration)
                    )
                    // This second report passes no nextTs, unlike the one made before the delay.
                    nextActionReport(context, relatedId, listOf(action), triggerSource)
                    Logger.d("LocalSceneExecutor", "执行设备动作结果: deviceId=${action.deviceId}, result=$status")
                }
            }
            else -> error("random 定时器没有可执行durationType: $type")
        }
    }catch (e: Exception){
        Logger.e("LocalSceneExecutor", "执行循环定时动作失败：$e")
        // Any failure, whether from parsing, checks, null assertions or device calls, collapses
        // into this single Fail code.
        status = OperationExecuteResultCode.Fail.value
    }

    return status
}
