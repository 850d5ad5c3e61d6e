/*
 * Works out when a device's next timer-driven action will fire and reports that time and command
 * to the device's protocol. nextActionReport checks the single action and its device, then asks
 * fromTimer for the next timestamp; fromTimer uses resolveCommand, and resolveAlternateCommand for
 * alternating cycles, to choose the command. Each result is queued per device in
 * pendingNextActionsByDevice. A 200 ms debounce job in pendingJobs then reports only the queued
 * entry closest to now. Both maps are changed only while nextActionMutex is held.
 */
package com.galrenex.localscene.models.trigger_executors

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.TimerInfo
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.NextActionFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.localscene.models.getNextTimeMillis
import com.galrenex.localscene.utils.getNextRandomTriggerMillis
import com.galrenex.localscene.utils.resolveRandomSchedule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Returns at once; the work runs in scope, and the default builds a new IO scope on every call. A
 * non-null nextTs replaces the timestamp from fromTimer, but the command still comes from
 * fromTimer.
 */
fun nextActionReport(
    context: Context,
    mRelatedId: String,
    actions: List<Action>,
    triggerSource: TriggerSource,
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    nextTs: Long? = null
) {
    // 只允许一个动作
    if (actions.size != 1) {
        // An empty list and a list with several actions are both dropped without any report.
        Logger.d("LocalSceneExecutor","nextActionReport 只能处理一个动作 $actions")
        return
    }

    // 获取第一个 deviceId
    val deviceId = actions.first().deviceId ?: run {
        // The device id is read only from this single action, so an action without one cannot be
        // reported.
        Logger.d("LocalSceneExecutor","nextActionReport 没有设备id $actions")
        return
    }

    // The debounce job launched below also takes nextActionMutex. It is a separate coroutine, so
    // it simply waits for this block to release the lock rather than re-entering it.
    scope.launch {
        nextActionMutex.withLock {
            // 1. 获取设备
            val device = DeviceRepository.getInstance(context)
                .getDeviceById(deviceId)
                ?: return@launch

            // 2. 获取协议实例
            val protocolInstance: BaseProtocol =
                UIIDCommonConfig.createProtocol(device.uiId)

            // 3. 判断是否实现 NextActionFunction 并且支持 NextAction 上报
            if (protocolInstance is NextActionFunction && protocolInstance.isSupportNextActionReport()) {

                // 调用 fromTimer
                val result = fromTimer(mRelatedId, triggerSource, actions)

                // A null result covers a non-timer source, a missing or unknown timer, a timestamp
                // that is not in the future, and an action with no usable command.
                if (result == null){
                    Log.d("LocalSceneExecutor","fromTimer 为 null")
                    return@withLock
                }

                val (tsFromTimer, commandFromTimer) = result ?: return@withLock

                if (commandFromTimer == null) return@withLock

                // 收集
                val deviceQueue = pendingNextActionsByDevice.getOrPut(deviceId) { mutableListOf() }
                // Entries pile up until a debounce job drains them, so several reports for one
                // device can compete for a single upload.
                deviceQueue.add((nextTs ?: tsFromTimer) to commandFromTimer)

                Logger.d("LocalSceneExecutor","nextActionReport 收集到 nextTS=${nextTs ?: tsFromTimer} 当前队列=${deviceQueue.size}")

                // 6. 重置定时任务，延迟 200ms 执行
                pendingJobs[deviceId]?.cancel()
                // Debounce: each new report cancels the previous pending job of the same device, so
                // reports for that device arriving within 200 ms of each other collapse into one
                // upload from the last scheduled job.
                pendingJobs[deviceId] = scope.launch {
                    // The delay runs outside the lock, so a new report can cancel this job while
                    // it waits.
                    kotlinx.coroutines.delay(200)
                    nextActionMutex.withLock {
                        val deviceQueue = pendingNextActionsByDevice[deviceId]
                        // The queue may already be gone if another job for this device drained it
                        // first.
                        if (deviceQueue.isNullOrEmpty()) return@launch

                        // 找与当前最接近的一条
                        val closest = deviceQueue.minByOrNull { kotlin.math.abs(it.first - System.currentTimeMillis()) }
                        pendingNextActionsByDevice.remove(deviceId)

                        if (closest == null) return@launch

                        val (nextTS, command) = closest
                        Logger.d("LocalSceneExecutor","nextActionReport 上报最近的 nextTS=$nextTS")

                        // 7. 构造下发命令 Map
                        val nextActionCommand = protocolInstance.buildNextAction(
                            ts = nextTS,
                            params = command,
                        )

                        // 8. 执行设备提供的上报
                        protocolInstance.handleNextActionReport(deviceId, nextActionCommand)
                    }
                }
            }
        }
    }
}

/**
 * Gives the next future trigger time and its command, or null when the source is not "timer",
 * timerInfo is missing, the type is unknown, a parse step returns null, or no command is found.
 */
fun fromTimer(
    mRelatedId: String,
    triggerSource: TriggerSource,
    actions: List<Action>
): Pair<Long, Map<String, Any>>? {
    if (triggerSource.type != "timer") return null
    val timerInfo = triggerSource.timerInfo ?: return null
    val nextTs = when (timerInfo.type) {
        "once", "delay" -> {
            DateTimeUtil.parseToTimestamp(timerInfo.time)
        }
        "repeat" -> {
            // With one token the time is "HH:mm" for a daily trigger. With a second token, that
            // token is an interval in minutes: "08:00 30" gives now + 30·60·1000 = now + 1,800,000
            // ms.
            val parts = timerInfo.time.split(" ")
            if (parts.size < 2) {
                // 每天固定时间 HH:mm
                val timerParts = parts[0].split(":")
                if (timerParts.size < 2) return null
                val hour = timerParts[0].toIntOrNull() ?: return null
                val minute = timerParts[1].toIntOrNull() ?: return null
                getNextTimeMillis(hour, minute)
            } else {
                val repeatInterval = parts[1].toLong()
                System.currentTimeMillis() + repeatInterval * 60 * 1000
            }
        }
        "random" -> {
            getNextRandomTriggerMillis(mRelatedId, timerInfo) ?: return null
        }
        "duration" -> {
            // The expected form is "start on off" with on and off in minutes. With exactly two
            // tokens, the start time is returned unchanged.
            val parts = timerInfo.time.split(" ")
            if (parts.size < 2) return null

            // 交替开始时间+交替参数(开启分钟+关闭分钟)
            var nextStartTs = DateTimeUtil.parseToTimestamp(parts[0])

            if (parts.size != 2) {
                val onDurationMs = parts[1].toLong() * 60 * 1000
                val offDurationMs = parts[2].toLong() * 60 * 1000
                val cycleMs = onDurationMs + offDurationMs
                val now = System.currentTimeMillis()
                // Example with start 10:00, on 30 and off 90, so the cycle is 120 min. At 10:10
                // the elapsed time is 10 < 30, so the next time is 10:30. At 11:00 the elapsed
                // time is 60, so the next time is 12:00. A start still in the future is returned
                // as it is.
                if (now >= nextStartTs) {
                    val elapsed = (now - nextStartTs) % cycleMs
                    if (elapsed < onDurationMs) {
                        // 当前在开启阶段 -> 下一次触发是关闭时刻
                        nextStartTs = now + (onDurationMs - elapsed)
                    } else {
                        // 当前在关闭阶段 -> 下一次触发是开启时刻
                        nextStartTs = now + (cycleMs - elapsed)
                    }
                }
            }
            nextStartTs
        }
        else -> return null
    }

    Log.d("nextActionReport", "fromTimer nextTs: $nextTs")

    // This also rejects a once or delay time that has already passed.
    if (nextTs <= System.currentTimeMillis()) return null

    // 按动作类型选择命令
    val command = resolveCommand(mRelatedId, actions, timerInfo)

    if (command == null) {
        Log.d("nextActionReport", "fromTimer command: $command")
        return null
    }

    return nextTs to command
}

/** 按 action 类型及 durationInfo.type 区分该使用哪一条 command */
private fun resolveCommand(
    mRelatedId: String,
    actions: List<Action>,
    timerInfo: TimerInfo
): Map<String, Any>? {
    // Returns the first action whose chosen command is non-empty, and null or empty commands fall
    // through to the next action. The bare return null in the random branch ends the whole
    // function, not just this action.
    for (a in actions) {
        return when (a.type) {

            ActionType.TimerDuration -> {
                when (a.durationInfo?.type) {
                    "repeat" -> a.durationInfo?.startCommands
                    "random" -> {
                        //计算下一个参数
                        val schedule = resolveRandomSchedule(mRelatedId, timerInfo, System.currentTimeMillis()) ?: return null

                        // Before the random schedule starts, the start command is reported; after
                        // that, the end command is reported.
                        val now = System.currentTimeMillis()
                        if (now < schedule.startTs) {
                            // 未到开始时间 -> 上报开始信息
                            a.durationInfo?.startCommands
                        } else {
                            // 已经过开始时间 -> 上报结束信息
                            a.durationInfo?.endCommands
                        }
                    }
                    "alternate" -> {
                        resolveAlternateCommand(a, timerInfo)
                    }
                    else -> null
                }
            }

            else -> a.command
        }?.takeIf { it.isNotEmpty() } ?: continue
    }
    // Reached only when no action yields a non-empty command.
    return null
}


/** 交替 类型，动态挑选 startCommands / endCommands */
private fun resolveAlternateCommand(
    action: Action,
    timerInfo: TimerInfo
): Map<String, Any>? {
    // Uses the same "start on off" phase maths as the duration branch of fromTimer. It returns the
    // command for the next transition: endCommands while in the on phase, and startCommands before
    // the start or in the off phase.
    val parts = timerInfo.time.split(" ")
    if (parts.size < 3) return null

    val startTs = DateTimeUtil.parseToTimestamp(parts[0])
    val onDurationMs = parts[1].toLong() * 60 * 1000
    val offDurationMs = parts[2].toLong() * 60 * 1000

    val cycleMs = onDurationMs + offDurationMs
    val now = System.currentTimeMillis()

    Log.d("resolveAlternate", "startTs=$startTs, now=$now, onDurationMs=$onDurationMs, offDurationMs=$offDurationMs, cycleMs=$cycleMs")

    if (now < startTs) {
        // 任务还没开始 -> 默认开启阶段的 startCommands
        Log.d("resolveAlternate", "还没开始 -> startCommands")
        return action.durationInfo?.startCommands?.takeIf { it.isNotEmpty() }
    }

    // With on 30 and off 90, now = start + 45 min gives elapsed 45 ≥ 30. That is the off phase, so
    // startCommands is returned.
    val elapsed = (now - startTs) % cycleMs
    Log.d("resolveAlternate", "elapsed=$elapsed")

    return when {
        elapsed < onDurationMs -> {
            // 开启阶段
            Log.d("resolveAlternate", "开启阶段 -> endCommands")
            action.durationInfo?.endCommands?.takeIf { it.isNotEmpty() }
        }
        else -> {
            // 关闭阶段
            Log.d("resolveAlternate", "关闭阶段 -> startCommands")
            action.durationInfo?.startCommands?.takeIf { it.isNotEmpty() }
        }
    }
}


/**
 * A single lock shared by all devices, so reports for different devices also run one after
 * another.
 */
private val nextActionMutex = Mutex()

/** Pending debounce job per deviceId; guarded by nextActionMutex. */
private val pendingJobs = mutableMapOf<String, Job>()

/** Pending pairs of timestamp and command per deviceId; guarded by nextActionMutex. */
private val pendingNextActionsByDevice = mutableMapOf<String, MutableList<Pair<Long, Map<String, Any>>>>()
