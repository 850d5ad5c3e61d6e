/*
 * Runs one local scene from trigger to log. Construction starts coroutines that watch the timer
 * and device trigger sources. When a trigger fires, acceptActions rechecks the AND conditions,
 * runs the actions in order and reports a LocalSceneLog. Timers are exact AlarmManager alarms
 * whose broadcast PendingIntents target TimerReceiver, and the latest request code for each timer
 * ID is kept in mRandomRequestCodes so that destroy can cancel it. Every coroutine launched here,
 * whether listener, delay or action run, belongs to listenerScope, so one cancel in stopListener
 * ends them all.
 */
package com.galrenex.localscene.models

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.icu.text.SimpleDateFormat
import android.icu.util.Calendar
import android.icu.util.TimeZone
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.db.entity.TimerInfo
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LocalSceneLog
import com.galrenex.common.model.OperationExecuteResult
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.uiids.UIID1000Protocol
import com.galrenex.common.protocol.uiids.UIID1002Protocol
import com.galrenex.common.protocol.uiids.UIID7003Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.getDateTimeFormatString
import com.galrenex.localscene.TimerReceiver
import com.galrenex.localscene.config.rangeKeys
import com.galrenex.localscene.models.trigger_executors.checkLocalKeyPass
import com.galrenex.localscene.models.trigger_executors.checkSwitchesTrigger
import com.galrenex.localscene.models.trigger_executors.nextActionReport
import com.galrenex.localscene.utils.getEffectiveStatus
import com.galrenex.localscene.utils.getNextRandomTriggerMillis
import com.galrenex.localscene.utils.isRangeDevice
import com.galrenex.localscene.utils.isSwitchDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.random.Random

/**
 * 本地场景执行器，负责单个本地场景的完整生命周期管理：
 * 监听触发条件（设备/定时器）、满足后执行动作列表、上报执行日志。
 */
class LocalSceneExecutor(
    val mContext: Context,
    val mRelatedId: String,
    private val sceneType: SceneType,
    val mTriggerType: String, // 触发类型，AND 表示所有条件都需满足
    val mTriggerSources: List<TriggerSource>,
    val mActions: List<Action>,
    val mPayload: Map<String, Any?>? = null,
) {

    /**
     * TIMER_ACTION is set as the intent action both when alarms are created and when they are
     * cancelled, so the two intents match.
     */
    companion object {
        /** 日志 TAG */
        const val TAG = "LocalSceneExecutor"

        /** 定时器广播 Action，由 [TimerReceiver] 接收 */
        const val TIMER_ACTION = "TIMER_ACTION"
    }

    /**
     * 对应当前场景的定时器请求码
     */
    var mRandomRequestCode: Int = Random.nextInt(Int.MIN_VALUE, Int.MAX_VALUE)

    /**
     * 定时器 ID 与其请求码的对应关系
     */
    val mRandomRequestCodes: MutableMap<String, Int> = mutableMapOf()

    //region 协程作用域：listenerJob 为根 Job，通过 SupervisorJob 隔离子协程异常
    private val listenerJob = SupervisorJob()
    /**
     * Work runs on the Default dispatcher, off the main thread. After stopListener cancels this
     * scope, any later launch here, including one from acceptActions, is cancelled before its body
     * runs.
     */
    private val listenerScope = CoroutineScope(Dispatchers.Default + listenerJob)

    /**
     * 延时任务集合
     */
    val mDelayJobs = mutableMapOf<String, Job>()

    /**
     * Listening starts as part of construction, so a new executor is live at once and needs no
     * separate start call.
     */
    init {
        Logger.d(TAG, "初始化本地场景: relatedId=$mRelatedId, triggerType=$mTriggerType")
        startListener()
    }

    /**
     * 销毁执行器：移除所有定时器和监听器。
     */
    fun destroy() {
        Logger.d(TAG, "销毁本地场景: relatedId=$mRelatedId")
        // Timers are cancelled first, then the whole coroutine scope, so no alarm or listener
        // outlives the executor.
        stopListener()
    }

    /**
     * 执行动作列表：按顺序逐个执行 [mActions]，遇到 [OperationExecuteResultCode.Duplicate]
     * 短路后续动作，最后组装 [LocalSceneLog] 并通过 [ServiceManager] 上报。
     *
     * @param needReportLog 是否上报执行日志，默认 true
     */
    fun acceptActions(triggerSource: TriggerSource, needReportLog: Boolean = true) {
        Logger.d(
            TAG,
            "开始执行动作 actions: relatedId=$mRelatedId, actions=$mActions, triggerSource=$triggerSource"
        )
        // 提前下一次动作触发上报
        if (triggerSource.type == "timer") {
            // The next-run report is sent before the alarm is rescheduled and before the
            // conditions are checked, so it is sent even when the AND check later stops this run.
            nextActionReport(mContext, mRelatedId, mActions, triggerSource)
            // Any source of type "timer" must carry timerInfo, or this throws.
            val timerInfo = triggerSource.timerInfo!!
            // Only these four timer kinds are rescheduled here. A "once" or "delay" timer sets no
            // new alarm, so it fires a single time.
            when (timerInfo.type) {
                "random" -> {
                    // Each reschedule creates a new PendingIntent with a fresh request code, and
                    // that code replaces the stored one for this timerID.
                    val pendingIntent = createPendingIntent(timerInfo.timerID)
                    startRandomTimer(timerInfo, pendingIntent)
                }

                "repeat" -> {
                    rescheduleRepeatTimer(triggerSource)
                }

                "effectSection" -> {
                    val pendingIntent = createPendingIntent(timerInfo.timerID)
                    startEffectTimer(timerInfo, pendingIntent)
                }
                // 兼容旧版本，处理循环定时
                "duration" -> {
                    // A duration time holds a start time and a period in minutes, separated by a
                    // space. Without a second part, nothing is scheduled and no action runs.
                    val timeParts = timerInfo.time.split(" ")
                    if (timeParts.size < 2) {
                        Logger.d(TAG, "该循环定时器的数据有误，不继续进行${timerInfo.time}")
                        return
                    }
                    // A non-numeric period makes toLong throw here. Example: a period part of "30"
                    // gives a duringTime of 30 * 60 * 1000 = 1,800,000 ms.
                    val timestamp = timerInfo.time.split(" ")[1].toLong()
                    val duringTime = timestamp * 60 * 1000
                    val currentTime = Calendar.getInstance().timeInMillis
                    // Milliseconds are cut to whole seconds, e.g. 1,700,000,123,456 becomes
                    // 1,700,000,123,000. The next alarm is counted from now, not from the original
                    // start.
                    val now = (currentTime / 1000) * 1000

                    val pendingIntent = createPendingIntent(timerInfo.timerID)
                    val nextTime = now + duringTime
                    Logger.d(
                        TAG,
                        "开始下一次的循环定时：$nextTime timestamp:$now duringTime:$duringTime"
                    )
                    // 开始 新的循环定时
                    setStrictAlarm(nextTime, pendingIntent)
                }
            }
        }
        // The check and the actions run asynchronously, so acceptActions returns before any action
        // has executed.
        listenerScope.launch {
            //1：类型 AND，所有都满足的触发条件
            if (mTriggerType == "AND") {
                for (otherTriggerSource in mTriggerSources) {
                    if (otherTriggerSource.type == "timer") {
                        val otherTimerInfo = otherTriggerSource.timerInfo!!
                        // An effectSection source is a time window, not an event. Whatever fired,
                        // the run stops if the current time is outside the window.
                        if (otherTimerInfo.type == "effectSection") {
                            val checker = EffectSectionChecker(otherTimerInfo.effectSection)
                            val result = checker.isEffectTimeNow()
                            Logger.d(
                                TAG,
                                "这个${mRelatedId}生效时间段条件是否满足 $result: triggerSource=$otherTriggerSource"
                            )
                            if (!result) {
                                return@launch
                            }
                        } else if (triggerSource.type != "timer") {
                            return@launch
                        } else { // 定时器触发
                            // A timer fired, but not this one, so this condition counts as unmet.
                            if (otherTimerInfo.timerID != triggerSource.timerInfo?.timerID) {
                                Logger.d(
                                    TAG,
                                    "这个时间条件不满足，不触发: triggerSource=$otherTriggerSource"
                                )
                                return@launch
                            }
                        }

                    } else if (otherTriggerSource.type == "device") {
                        // 设备自身，已经做了状态监听
                        if (triggerSource.type == "device" && otherTriggerSource.deviceId == triggerSource.deviceId) {
                            // The device that fired was already checked by its own listener, so it
                            // is not checked again here.
                            continue
                        }

                        // Every other device must match its params in its present state. Sources
                        // that are neither timer nor device are not checked.
                        val result = checkOtherDeviceTrigger(otherTriggerSource)
                        if (!result) {
                            Logger.d(
                                TAG,
                                "这个设备条件不满足，不触发: triggerSource=$otherTriggerSource"
                            )
                            return@launch
                        }
                    }

                }
            }

            // 通过所有触发条件校验，开始按序执行动作
            val operationResults = Collections.synchronizedList(mutableListOf<OperationExecuteResult>())
            for (action in mActions) {
                val executeResultCode =
                    executeLocalSceneAction(
                        mContext,
                        mRelatedId,
                        sceneType,
                        triggerSource,
                        action
                    )

                operationResults.add(OperationExecuteResult(action, executeResultCode))
                // 动作因事件被认领而幂等跳过 → 短路后续动作，避免重复控制
                if (executeResultCode == OperationExecuteResultCode.Duplicate.value) {
                    Logger.d(TAG, "场景 $mRelatedId 事件已被认领，短路后续动作")
                    // Actions after the Duplicate one are not run and get no entry, so the log
                    // lists only the actions that were attempted.
                    break
                }
            }
            // The timestamp is taken after all actions have finished, not at trigger time.
            val log = LocalSceneLog(
                mRelatedId,
                triggerSource,
                mTriggerType,
                operationResults,
                System.currentTimeMillis(),
                @Suppress("UNCHECKED_CAST") (mPayload as Map<String, Any>?)
            )
            if (needReportLog) {
                Logger.d(TAG, "localscene 执行日志 $log")
                val localSceneService = ServiceManager.localSceneService
                // If the service is null, the log is built but silently dropped.
                localSceneService?.emitLocalSceneLog(log)
            }
        }
    }


    /**
     * 检查其它设备状态是否触发
     */
    private suspend fun checkOtherDeviceTrigger(otherTriggerSource: TriggerSource): Boolean {
        // The device condition needs both deviceId and deviceParams. A missing one throws here or
        // at the check below.
        val deviceId = otherTriggerSource.deviceId!!

        // A device with no cached status fails the condition, which blocks an AND scene.
        val oldDeviceStatus = DeviceStatusManager.getDeviceStatus(deviceId) ?: return false
        val oldOnlineStatus = DeviceStatusManager.getOnlineStatus(oldDeviceStatus)

        // The same holds when no effective status can be derived for the device, e.g. from its
        // online state.
        val oldFullData = getEffectiveStatus(
            deviceId, oldOnlineStatus, oldDeviceStatus
        ) ?: return false

        val deviceRepository = DeviceRepository.getInstance(mContext)
        // A device that is not in the local repository also fails the condition.
        val device = deviceRepository.getDeviceById(deviceId) ?: return false
        val protocol = UIIDCommonConfig.createProtocol(device.uiId)
        // The current status is passed as both old and new and the change guard is skipped, so
        // the check asks whether the present state satisfies the params, not whether a change
        // happened.
        val result = checkDeviceTriggerConditions(protocol, deviceId, otherTriggerSource.deviceParams!!, oldFullData, oldFullData, requireChange = false)
        Logger.d(TAG, "${device.deviceId}-${device.uiId} checkOtherDeviceTrigger 是否通过： $result")

        return result
    }

    /**
     * 取消定时器并销毁所有协程，所有触发/动作监听在此一次性取消。
     */
    private fun stopListener() {
        // Each timer is cancelled separately, and its exception is caught, so one failure neither
        // stops the others nor skips the scope cancel below.
        mTriggerSources.filter { it.type == "timer" }.forEach {
            try {
                stopTimerListener(it)
            } catch (e: Exception) {
                Logger.e(TAG, "取消定时器异常: $e")
            }
        }
        // 取消该执行器下所有子协程（设备/动作监听）
        listenerScope.cancel(CancellationException("监听协程已取消"))
    }

    /**
     * 启动监听主流程：拆分为触发监听和动作监听两阶段，并行执行。
     */
    private fun startListener() {
        // Both phases start under one parent coroutine and run side by side, so a slow trigger
        // setup does not delay the action listeners.
        listenerScope.launch {
            launch { startTriggerListenersAction() }
            launch { startActionListenersAction() }
        }
    }

    /** 遍历全部触发源，统一分发为定时器监听、设备自身监听或通用设备监听 */
    internal fun startTriggerListeners() {
        // Every source is handled, and any type other than "timer" is treated as a device source.
        for (triggerSource in mTriggerSources) {
            when (triggerSource.type) {
                "timer" -> startTimerListener(triggerSource)
                else -> {
                    // A source aimed at this device's own ID takes the self-status path instead of
                    // the repository lookup.
                    if (triggerSource.deviceId == StaticDataManager.getDeviceID()) {
                        // 屏幕自身设备状态监听
                        createDeviceSelfListener(triggerSource)
                    } else {
                        // 一般设备状态监听
                        createDeviceListener(triggerSource)
                    }
                }
            }
        }
    }

    /**
     * 启动动作执行监听：当且仅当满足 [shouldStartActionListeners] 条件时，
     * 为每个设备类型 Action 创建监听协程。
     */
    internal suspend fun startActionListeners() {
        if (!shouldStartActionListeners()) {
            return
        }

        // 动作设备监听
        mActions.forEach {
            // Only device-type actions get a listener. Every such action receives the same list of
            // range trigger sources.
            if (it.type == ActionType.Device) {
                // This keeps only sources of type "device", while shouldStartActionListeners
                // counts a range device of any type.
                val rangeDevices = mTriggerSources.filter {
                    it.type == "device" && it.isRangeDevice
                }
                createActionDeviceListener(it, rangeDevices)
            }
        }
    }

    /**
     * 判断是否需要启动动作监听器：
     * 需同时满足触发源含范围设备 + 动作中存在开关类设备。
     */
    private suspend fun shouldStartActionListeners(): Boolean {
        // Both a range trigger and a switch-type action are needed. An empty trigger or action
        // list returns false.
        val hasRangeTrigger = mTriggerSources.isNotEmpty() &&
                mTriggerSources.any { it.isRangeDevice }

        if (!hasRangeTrigger) return false

        if (mActions.isEmpty()) return false
        // 动作中存在开关类设备
        return mActions.any { it.isSwitchDevice(mContext) }
    }

    /**
     * 为屏幕自身设备（[StaticDataManager.getDeviceID()]）创建状态监听协程。
     */
    private fun createDeviceSelfListener(triggerSource: TriggerSource): Job {
        Logger.d(TAG, "创建一个屏幕自身设备状态监听器 $triggerSource")
        // The returned Job is discarded by startTriggerListeners, and the listener ends only when
        // listenerScope is cancelled.
        return listenerScope.launch {
            collectDeviceSelfConditions(triggerSource)
        }
    }

    /**
     * A listener that watches a remote device's status and hands each change to a new
     * DeviceStatusListener.
     */
    private fun createDeviceListener(triggerSource: TriggerSource): Job {
        Logger.d(TAG, "创建一个设备状态监听器 $triggerSource")

        return listenerScope.launch {
            val deviceRepository = DeviceRepository.getInstance(mContext)
            val device = deviceRepository.getDeviceById(triggerSource.deviceId!!)
            // When the device or its params are missing, the listener ends here and is never
            // retried.
            if (device == null || triggerSource.deviceParams == null) {
                Logger.d(TAG, "设备数据或者触发数据为空 $device --- ${triggerSource.deviceParams}")
                return@launch
            }

            val protocol = UIIDCommonConfig.createProtocol(device.uiId)

            // collectLatest cancels a handler that is still running when a newer status arrives,
            // so only the newest status is handled to the end.
            DeviceStatusManager.observeDeviceStatusWithPrevious(device.deviceId, true)
                .drop(1) // 跳过初始发射
                .collectLatest {
                // A new listener object is built for each emitted status, sharing this executor
                // and the protocol resolved once above.
                DeviceStatusListener(device, triggerSource, this@LocalSceneExecutor, protocol)(it)
            }
        }
    }

    /**
     * 比较新旧状态中 [triggerParams] 覆盖的每个 key 是否发生变化。
     * 当协议实现了 [SceneRangeValueFunction] 时，先调用 [SceneRangeValueFunction.paramsKeyTransform] 映射 key。
     */
    internal fun checkStatusChanged(
        protocol: Any?,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>,
        triggerParams: Map<String, Any>
    ): Boolean {
        // The method returns true at the first watched key that changed. "args" holds options such
        // as expire, not device state, so it is skipped.
        triggerParams.keys.forEach { rawKey ->
            if (rawKey == "args") return@forEach
            // The key is mapped before lookup, so a trigger key can read a differently named
            // status field.
            val key = if(protocol is SceneRangeValueFunction) {
                protocol.paramsKeyTransform(rawKey)
            } else rawKey
            // A protocol that implements LocalSceneFunction decides by itself what counts as a
            // change.
            val hasChanged = if (protocol is LocalSceneFunction) {
                protocol.hasStatusChanged(key, oldStatus, newStatus)
            } else {
                val oldValue = oldStatus?.get(key)
                val newValue = newStatus[key]

                fun areValuesDifferent(old: Any?, new: Any?): Boolean {
                    // Numbers are compared as doubles, so 1 and 1.0 count as unchanged.
                    if (old is Number && new is Number) {
                        return old.toDouble() != new.toDouble()
                    }
                    return old != new
                }

                (oldValue != null || newValue != null)
                        && (oldValue == null || newValue == null
                        || areValuesDifferent(oldValue, newValue))
            }
            // The fallback counts a change when exactly one value is null, or both are set and
            // differ. When both are null, nothing changed. Example: "off" to "on" is a change.
            if (hasChanged) {
                return true
            }
        }
        // No watched key changed. This is also the result when params are empty or hold only
        // "args".
        return false
    }

    /**
     * 检查设备触发条件是否全部满足，按协议类型走不同判断链：
     * 1. [LocalSceneFunction] 前置校验（状态变化是否关联）
     * 2. 自定义校验钩子 → 3. 范围设备分支 → 4. 开关类 / localKeyPass / 同值匹配兜底
     */
    internal fun checkDeviceTriggerConditions(
        protocol: Any?,
        deviceId: String,
        triggerParams: Map<String, Any>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>,
        requireChange: Boolean = true
    ): Boolean { return when (protocol) {
        else -> {
            (protocol as? LocalSceneFunction)?.takeIf { requireChange }?.let {
                // This change test runs only when requireChange is true and the protocol
                // implements LocalSceneFunction.
                val hasChange = it.isTriggerParamsStatusChanged(
                    triggerParams,
                    oldStatus,
                    newStatus
                )
                if (!hasChange) {
                    Logger.d(TAG, "当前状态${newStatus}更新不是场景${mRelatedId}监听的设备状态${triggerParams}更新， 忽略")
                    return false
                }
            }

            // 自定义额外检查（hook）：协议可实现 customCheckDeviceTriggerConditions
            if(protocol is LocalSceneFunction) {
                val customCheckResult =
                    protocol.customCheckDeviceTriggerConditions(
                        triggerParams,
                        oldStatus,
                        newStatus
                    )
                // A non-null result from the hook is final, and all checks below are skipped.
                if (customCheckResult != null) {
                    return customCheckResult
                }
            }

            var rangeMatchesYet = true
            when (protocol) {
                is SceneRangeValueFunction -> {
                    // The loop stops at the first key that fails. Keys in rangeKeys use the
                    // protocol's range test, and any other key needs an equal value.
                    for ((key, triggerValue) in triggerParams) {
                        val matches = when(key) {
                            "args" -> true
                            in rangeKeys -> protocol.isInRange(
                                key,
                                triggerValue,
                                oldStatus,
                                newStatus
                            )

                            else -> {
                                // A non-range key also fails if a known old status lacks that key.
                                // Example: old {} with a matching new value gives false, while a
                                // null old status allows the match.
                                val newValue = newStatus[key]
                                checkTriggerSame(
                                    triggerValue,
                                    newValue
                                ) && !(oldStatus != null && !oldStatus.containsKey(key))
                            }
                        }
                        Logger.d(TAG, "Range check result for $key: $matches")
                        if (!matches) {
                            rangeMatchesYet = false
                            break
                        }
                    }
                    // The branch result is the protocol's verdict given the scene ID and the
                    // per-key result, so rangeMatchesYet alone does not decide it.
                    protocol.isInRangeAndCrossValues(mRelatedId, rangeMatchesYet)
                }
                else -> {
                    // Every key must match, and all() stops at the first miss. Params holding only
                    // "args" pass.
                    triggerParams.all { (key, triggerValue) ->
                        val matches = when(key) {
                            "args" -> true
                            "switches" -> checkSwitchesTrigger(
                                protocol,
                                deviceId,
                                triggerValue,
                                oldStatus,
                                newStatus
                            )

                            "localKeyPass" -> checkLocalKeyPass(
                                triggerValue,
                                newStatus
                            )

                            else -> {
                                when (protocol) {
                                    is UIID1000Protocol,
                                    is UIID1002Protocol,
                                    is UIID7003Protocol -> {
                                        val newValue = newStatus[key]
                                        checkTriggerSame(
                                            triggerValue,
                                            newValue
                                        )
                                    }

                                    else -> {
                                        // Other protocols also need the key in a known old status,
                                        // as in the range branch.
                                        val newValue = newStatus[key]
                                        checkTriggerSame(
                                            triggerValue,
                                            newValue
                                        ) && !(oldStatus != null && !oldStatus.containsKey(key))
                                    }
                                }
                            }
                        }
                        matches
                    }
                }
            }
        }
    } }

    /**
     * 触发后的延时处理：从 [triggerSource.deviceParams.args.expire] 读取延迟分钟，
     * 若大于 0 则调用 [scheduleDelayedAction] 延时执行；否则立即 [acceptActions]。
     */
    internal fun handleTriggerAction(triggerSource: TriggerSource) {
        Logger.d(TAG, "handleTriggerAction ${triggerSource.deviceId} 可以触发")
        val triggerParams = triggerSource.deviceParams!!
        // The delay is read in minutes from args.expire. A missing or non-numeric value means the
        // actions run at once.
        val args = triggerParams["args"] as? Map<String, Any>
        val minute = (args?.get("expire") as? Number)?.toDouble()
        // A delay of zero or less also runs at once. Example: expire 1.5 becomes 90,000 ms below.
        if (minute != null && minute > 0) {
            scheduleDelayedAction(triggerSource, minute)
            return
        }
        acceptActions(triggerSource)
    }

    /**
     * 启动定时器监听器：根据 [TimerInfo.type] 分发为一次性/随机/循环定时器，
     * 同时触发一次 [nextActionReport] 上报下次执行时间。
     */
    private fun startTimerListener(triggerSource: TriggerSource) {
        // A timer source without timerInfo sets no alarm and sends no report.
        val timerInfo = triggerSource.timerInfo ?: return
        Logger.d(
            TAG,
            "设置定时器:type=${timerInfo.type} relatedId=$mRelatedId, time=${timerInfo.time}"
        )
        // The PendingIntent, and with it a stored request code, is created before the type switch,
        // so even an unknown type stores a code although no alarm is set.
        val pendingIntent = createPendingIntent(timerInfo.timerID)

        when (timerInfo.type) {
            "once" -> {
                startOnceTimer(timerInfo, pendingIntent)
            }

            "repeat" -> {
                startRepeatTimer(timerInfo, pendingIntent)
            }

            "random" -> {
                startRandomTimer(timerInfo, pendingIntent)
            }

            "delay" -> {
                startOnceTimer(timerInfo, pendingIntent)
            }

            // 兼容旧数据，此处将循环定时,当一次性定时处理
            "duration" -> {
                // startOnceTimer moves a past duration start forward to the next period.
                startOnceTimer(timerInfo, pendingIntent)
            }

            // 生效时间段， 比如  08:00 到 18:00
            "effectSection" -> {
                startEffectTimer(timerInfo, pendingIntent)
            }
        }

        nextActionReport(mContext, mRelatedId, mActions, triggerSource)
    }

    private fun startEffectTimer(
        timerInfo: TimerInfo,
        pendingIntent: PendingIntent
    ) {
        Logger.d(
            TAG,
            "设置生效时间定时器: relatedId=$mRelatedId, triggerSource=$timerInfo"
        )

        val effectSection = timerInfo.effectSection
        if (effectSection != null) {
            // A timerID containing "to" schedules the window's end, and any other timerID
            // schedules its start.
            val timeArr = if (timerInfo.timerID.contains("to")) {
                // The time is split as "HH:mm" with two numeric parts, and toInt throws on
                // anything else.
                effectSection.to?.split(":")?.map { it.toInt() }
            } else {
                effectSection.from?.split(":")?.map { it.toInt() }
            }
            // A missing bound means the window has no edge to schedule, so no alarm is set.
            if (timeArr.isNullOrEmpty()) {
                Logger.d(TAG, "设置生效时间段是全天，忽略处理")
                return
            }

            val targetTime = getNextLocalTimeMillis(timeArr[0], timeArr[1])

            val currentTime = System.currentTimeMillis()

            Logger.d(
                TAG,
                "生效时间定时器设置成功: relatedId=$mRelatedId, requestCode=$mRandomRequestCode, timeArr=$timeArr, triggerSeq=$targetTime, currentSeq=$currentTime, timeDiff= ${
                targetTime - currentTime}"
            )

            setStrictAlarm(targetTime, pendingIntent)
        }
    }

    /**
     * 启动随机定时器：调用 [getNextRandomTriggerMillis] 计算下次触发时间并设置闹钟。
     * 若没有下一次触发时间则跳过。
     */
    private fun startRandomTimer(timerInfo: TimerInfo, pendingIntent: PendingIntent) {
        val triggerSeq = getNextRandomTriggerMillis(mRelatedId, timerInfo)

        if (triggerSeq == null) {
            Logger.d(TAG, "随机定时器没有找到下一次触发时间 relatedId=$mRelatedId, timerInfo=$timerInfo")
            return
        }
        val requestCode = mRandomRequestCode

        Logger.d(
            TAG,
            "随机定时器设置成功 relatedId=$mRelatedId, requestCode=$requestCode, nextTrigger=${
                getDateTimeFormatString(triggerSeq)
            }, timerInfo=$timerInfo"
        )
        setStrictAlarm(triggerSeq, pendingIntent)
    }

    /**
     * 取消定时器：通过 [AlarmManager] 取消闹钟并注销 [PendingIntent]。
     */
    private fun stopTimerListener(triggerSource: TriggerSource) {
        // stopListener passes only timer sources here, and each must carry timerInfo.
        val timerInfo = triggerSource.timerInfo!!

        // Only the latest code stored for this timer ID is used. A timer that never had a
        // PendingIntent is skipped.
        val requestCode = mRandomRequestCodes[timerInfo.timerID]
        if (requestCode == null) {
            Logger.d(TAG, "stopTimerListener err. 找不到$mRelatedId 的randomRequestCode")
            return
        }
        Logger.d(TAG, "开始取消定时器: relatedId=$mRelatedId, requestCode=$requestCode")
        val alarmManager =
            mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // PendingIntent matching compares the request code and the intent's action and component
        // but not its extras, so this intent finds the one built in createPendingIntent even
        // without timerID.
        val intent = Intent(mContext, TimerReceiver::class.java).apply {
            action = TIMER_ACTION
            putExtra("relatedID", mRelatedId)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            mContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Both the scheduled alarm and the PendingIntent itself are cancelled.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
        Logger.d(TAG, "定时器取消成功: relatedId=$mRelatedId")
    }

    /**
     * 设置一次性定时器（同时也用于 duration 类型旧数据的触发）。
     * 时间字符串格式为 ISO 8601 UTC，通过 [SimpleDateFormat] 解析后设置闹钟。
     */
    private fun startOnceTimer(timerInfo: TimerInfo, pendingIntent: PendingIntent) {
        if (timerInfo.time.isBlank()) {
            Logger.d(
                TAG,
                "无效的时间格式: ${timerInfo.time}"
            )
            return
        }

        val desc = timerInfo.time
        // Everything after the last "Z" is dropped and "Z" is added back, so a duration value like
        // "<ISO time>Z 30" parses as its start time.
        val timeString = desc.substringBeforeLast("Z") + "Z"
        Logger.d(TAG, "处理后的时间字符串: $timeString")
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        // A null parse result is taken as 0, which is always in the past.
        val timestamp = format.parse(timeString)?.time ?: 0L
        Logger.d(
            TAG,
            "单次定时器（循环）时间戳: relatedId=$mRelatedId, timestamp=$timestamp current=${System.currentTimeMillis()}"
        )
        // 时间已过：duration 类型设置下一个循环，其它类型不再设置
        val now = System.currentTimeMillis()
        // A timestamp equal to now counts as not past and is still scheduled.
        if (now > timestamp) {
            // duration 类型（循环定时）：计算下一个未来时间戳
            if (timerInfo.type == "duration") {
                val durationMinutes = timerInfo.time.split(" ").getOrNull(1)?.toLongOrNull()
                if (durationMinutes != null && durationMinutes > 0) {
                    val durationMillis = durationMinutes * 60 * 1000
                    // Whole missed periods are skipped. Example: with a 30-minute period
                    // (1,800,000 ms) and now = start + 4,000,000, skipCount is 2 and the next
                    // alarm is at start + 5,400,000.
                    val skipCount = (now - timestamp) / durationMillis
                    val nextMillis = timestamp + (skipCount + 1) * durationMillis
                    Logger.d(
                        TAG,
                        "duration 起始时间已过，跳过 ${skipCount + 1} 个周期，开启下一个循环: " +
                                "relatedId=$mRelatedId, nextTrigger=$nextMillis, period=$durationMillis"
                    )
                    setStrictAlarm(nextMillis, pendingIntent)
                    return
                } else {
                    Logger.d(
                        TAG,
                        "duration 定时器 time 格式有误: ${timerInfo.time}"
                    )
                }
            }

            Logger.d(
                TAG,
                "单次（循环）定时器时间已过，不设置: relatedId=$mRelatedId, now=$now, timestamp=$timestamp"
            )
            return
        }

        setStrictAlarm(timestamp,  pendingIntent)
        Logger.d(
            TAG,
            "单次（循环）定时器设置成功: relatedId=$mRelatedId, requestCode=$mRandomRequestCode"
        )
        return
    }


    /**
     * 设置重复定时器的下一次闹钟（外部调用）：重新解析 [TimerInfo.time] 并计算下次触发时间。
     * 定时器触发后在 [acceptActions] 中调用，用于循环调度。
     */
     fun rescheduleRepeatTimer(triggerSource: TriggerSource) {
        val timerInfo = triggerSource.timerInfo
        // This does nothing unless the source is a timer of type "repeat".
        if (timerInfo != null && triggerSource.type == "timer" && timerInfo.type == "repeat") {
            // A fresh PendingIntent is made for each new run, and its code replaces the stored
            // one.
            startRepeatTimer(timerInfo, createPendingIntent(timerInfo.timerID))
        }
    }

    /**
     * 设置重复定时器：计算下一次 HH:mm 触发时间并通过 [AlarmManager] 设置精确闹钟。
     * 每次触发后由 [rescheduleRepeatTimer] 重新调度下一次。
     */
    private fun startRepeatTimer(timerInfo: TimerInfo, pendingIntent: PendingIntent) {
        // time must be "HH:mm" with two numeric parts, and toInt throws otherwise.
        val timeArr = timerInfo.time.split(":").map { it.toInt() }
        val triggerSeq = getNextTimeMillis(timeArr[0], timeArr[1])

        val currentTime = System.currentTimeMillis()
        Logger.d(
            TAG,
            "重复定时器设置成功: relatedId=$mRelatedId, requestCode=$mRandomRequestCode, timeArr=$timeArr, triggerSeq=$triggerSeq, currentSeq=$currentTime, timeDiff= ${triggerSeq - currentTime}"
        )
        setStrictAlarm(triggerSeq, pendingIntent)
    }

    /**
     * 启动延时任务：在独立协程中延时指定时长后执行动作，
     * 并在 [mDelayJobs] 中注册，避免重复触发。
     */
    private fun scheduleDelayedAction(triggerSource: TriggerSource, minute: Double) {
        // The key is the source's hash code, so a second trigger with an equal hash is ignored
        // while a job with that key is still registered.
        val key = "${triggerSource.hashCode()}"
        if (mDelayJobs.containsKey(key)) {
            return
        }

        // Example: 2 minutes gives 2 * 60 * 1000 = 120,000 ms.
        val delay = (minute * 60 * 1000).toLong()
        Logger.d(TAG, "触发延时任务: delay=${delay}ms key=$key")
        val delayJob = listenerScope.launch {
            scheduleDelayedActionJob(delay, triggerSource, key)
        }
        // The job is registered after launch. The launched job runs the delay and then
        // scheduleDelayedActionJob with the same key.
        mDelayJobs[key] = delayJob
    }

    /**
     * 创建一个广播用的延时意图。
     * 自动生成随机 requestCode 并存入 [mRandomRequestCodes]，以便后续取消。
     */
    private fun createPendingIntent(timerID: String): PendingIntent {
        // A broadcast intent carrying the scene ID and timer ID, aimed at TimerReceiver.
        val intent = Intent(mContext, TimerReceiver::class.java).apply {
            action = TIMER_ACTION
            putExtra("relatedID", mRelatedId)
            putExtra("timerID", timerID)
        }
        // Each call draws a new request code, and the map keeps only the latest code for each
        // timerID.
        val randomNum = Random.nextInt(Int.MIN_VALUE, Int.MAX_VALUE)

        mRandomRequestCodes[timerID] = randomNum
        // FLAG_IMMUTABLE makes the intent unchangeable by its receiver, and FLAG_UPDATE_CURRENT
        // lets a matching PendingIntent take the new extras.
        return PendingIntent.getBroadcast(
            mContext,
            randomNum,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * 为动作设备创建监听协程：持续监听动作目标设备的状态变更流，
     * 收集到变更后交由 [onActionDeviceStatusChanged] 处理。
     */
    private fun createActionDeviceListener(action: Action, rangeDevices: List<TriggerSource>): Job {
        Logger.d(TAG, "创建一个执行设备状态监听器 $action")
        return listenerScope.launch {
            val deviceRepository = DeviceRepository.getInstance(mContext)
            // Every device-type action must name a deviceId, or this throws.
            val device = deviceRepository.getDeviceById(action.deviceId!!)

            if (device == null) {
                Logger.d(TAG, "执行设备数据或者触发数据为空 $device --- ")
                return@launch
            }

            // Unlike createDeviceListener, this observes plain status without the previous value.
            // The first emission is skipped and collectLatest keeps only the newest change.
            DeviceStatusManager.observeDeviceStatus(device.deviceId)
                .drop(1) // 跳过初始发射
                .collectLatest {
                // A new ActionDeviceListener is built for each change, with the range trigger
                // sources passed in.
                ActionDeviceListener(device, rangeDevices, action, this@LocalSceneExecutor)(it)
            }
        }
    }

    /**
     * 使用 [AlarmManager.setAlarmClock] 设置严格精确的闹钟。
     *
     * @param triggerAtMillis 触发时间戳（毫秒）
     * @param operationIntent 触发时要执行的 [PendingIntent]
     */
    private fun setStrictAlarm(triggerAtMillis: Long, operationIntent: PendingIntent) {
        // setAlarmClock alarms are exact and may fire while the device idles, and the system can
        // show them to the user as an upcoming alarm.
        val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val showIntent = Intent()

        // The alarm's show intent is a PendingIntent for an empty Intent with request code 0, made
        // the same way for every alarm.
        val showPendingIntent = PendingIntent.getActivity(
            mContext,
            0,
            showIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val alarmClockInfo = AlarmManager.AlarmClockInfo(
            triggerAtMillis,
            showPendingIntent
        )

        // AlarmManager cancels an earlier alarm that uses an equal PendingIntent before setting
        // this one.
        alarmManager.setAlarmClock(
            alarmClockInfo,
            operationIntent
        )
    }

}
