/*
 * Keeps the device's security (defense) mode and its per-mode settings in step across local
 * storage, local scenes and the cloud connection. A mode change or setting edit arrives either
 * from a local caller or, with fromWS = true, from the long connection (handleSecurityType,
 * handleSecuritySetting), which skips reporting it back. It flows through applySecurityType and
 * setSecurity, which rewrite the security scenes in LocalSceneRepository and play a sound. When a
 * security scene fires, onSecurityExecuted raises the alarm state, publishes an event, stores a
 * message and uploads a security log; stopAlarm clears that state. Logs that fail to upload stay
 * marked unsynced and are re-sent in batches 30 s after the WebSocket reconnects. initialize must
 * run once, before the scene listener, sounds and reconnect sync can work.
 */
package com.galrenex.common.manager.security

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.api.device_history.Request
import com.galrenex.common.manager.security.api.device_history.SecurityLog
import com.galrenex.common.model.BuzzerAlarmMode
import com.galrenex.common.model.DelayArming
import com.galrenex.common.model.ISecurityTypeChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.model.LocalSceneLog
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.repository.security.toSecurityLog
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.CoverUtils
import com.galrenex.common.utils.ZigbeeUtils
import com.galrenex.common.utils.retryOnException
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.galrenex.common.repository.MessageRepository

/**
 * Extends the ISecurityManager binder stub, so each override method here can be called across
 * processes. The remaining public methods are in-process entry points.
 */
class SecurityManager private constructor(internal val context: Context) : ISecurityManager.Stub() {


    companion object {
        @Volatile
        private var instance: SecurityManager? = null

        /**
         * Returns the shared instance, creating it under the companion lock when none exists yet.
         * It keeps only the application context, so a passed-in Activity is not retained by the
         * singleton.
         */
        fun getInstance(context: Context): SecurityManager {
            return instance ?: synchronized(this) {
                SecurityManager(context.applicationContext).also { instance = it }
            }
        }

        private const val TAG = "SecurityManager"

        /**
         * Process-wide flag checked and set by initialize, so a second call only logs an error and
         * returns.
         */
        private var initialized = false
    }

    /**
     * SupervisorJob means one failing child (an arming job, a listener collection or a setting
     * edit) does not cancel the other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes the read-modify-write passes over the three stored settings in
     * handleDeviceDeletedEffect and replaceSecuritySettingTriggersWithDeviceIds. Without it, both
     * passes could read the same old setting and the later save would drop the other's change.
     */
    private val editSecuritySettingMutex = Mutex()

    private val gson = Gson()

    /**
     * Ties scene-log collection to the LocalSceneService binding. onBound starts a collector, and
     * onUnbound cancels it and clears the reference, so a later rebind starts a fresh one.
     */
    private val localSceneServiceBindStateListener = object : ServiceBindStateListener {
        override fun onBound() {
            // 本地场景绑定成功，启动日志监听
            localSceneLogJob = CoroutineScope(Dispatchers.Default).launch {
                // Runs in its own Default-dispatcher scope rather than `scope`, so only cancelling
                // localSceneLogJob stops it.
                OnBoundLocalSceneCollector(this@SecurityManager).collect()
            }
        }

        override fun onUnbound() {
            localSceneLogJob?.cancel()
            localSceneLogJob = null
        }
    }

    private var localSceneLogJob: Job? = null

    /**
     * Set to true by onSecurityExecuted and cleared by stopAlarm. While it is false, stopAlarm
     * returns at once without reporting or publishing anything.
     */
    var isAlarming: Boolean = false
        private set

    /**
     * Holds the most recent Music alarm event for later readers. It is replaced on each trigger
     * and reset to null by stopAlarm.
     */
    var lastAlarmEvent: SecurityAlarmEventBus.AlarmStatusEvent? = null
        private set

    fun initialize() {
        // 检查是否已初始化
        if (initialized) {
            Logger.e(TAG, "SecurityManager 已经初始化，请勿重复初始化")
            return
        }
        // 标记为已初始化
        initialized = true

        // Registered before anything else so that a LocalSceneService binding that completes later
        // still starts the scene-log collector.
        ServiceManager.registerServiceBindStateListener(ServiceType.LocalSceneService, localSceneServiceBindStateListener)

        initSoundPool()

        // runBlocking holds the calling thread until the SharedPreferences migration and the
        // runWhenServiceReady call have returned.
        runBlocking {
            // 迁移 SP 到 DB
            SecurityRepository.migrateFromSharedPreferences(context)

            // ws 服务就绪后执行
            ServiceManager.runWhenServiceReady<IWebSocketService, Any>(ServiceType.WebSocketService) {
                // 注册一个长连接状态的监听
                // MAC triggers are turned into sub-device ids by LocalDeviceReport once the
                // sub-devices are reported.
                ServiceManager.webSocketService?.registerConnectStatusListener(ConnectStatusCallback(connected = {
                    Logger.d(TAG, "长连接状态发生改变：connected")
                    syncJob?.cancel()
                    // 短暂延迟后补同步防止网络波动、登录流程未完成调用时机
                    scheduleSyncAfterDelay()
                }))
            }
        }
    }

    /**
     * Both sound ids stay null until SoundPool.load returns. If initSoundPool fails, the two play
     * methods find null and play nothing.
     */
    private var withDrawDefenseMusicId: Int? = null
    private var defenseMusicId: Int? = null
    private var soundPool: SoundPool? = null

    private fun initSoundPool() {
        try {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            // At most five sounds can play at the same time; the attributes mark them as
            // media-stream sonification.
            soundPool = SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(attributes)
                .build()

            val assetManager = context.assets
            // If openFd throws here, the catch leaves both ids null. If only the second openFd
            // throws, defenseMusicId is already set and only the withdraw sound is missing.
            val afdForDefense = assetManager.openFd("music/defense/closeDefense.wav")
            defenseMusicId = soundPool?.load(
                afdForDefense.fileDescriptor,
                afdForDefense.startOffset,
                afdForDefense.length,
                1
            )
            val afdForWithdrawDefense = assetManager.openFd("music/defense/openDefense.wav")
            withDrawDefenseMusicId = soundPool?.load(
                afdForWithdrawDefense.fileDescriptor,
                afdForWithdrawDefense.startOffset,
                afdForWithdrawDefense.length,
                1
            )
        } catch (e: Exception) {
            Logger.e(TAG, "initSoundPool(): catch error ${e.message}", e)
        }

    }

    private fun playDefenseMusic() {
        // The setting is scaled from a 0–100 value to SoundPool's 0.0–1.0 range, for example 60 →
        // 0.6. That value is used for both channels.
        val currentVolume = SystemSettingManager.musicVolume.toFloat() / 100f
        defenseMusicId?.let {
            // The arguments after the volumes are priority 0, loop 0 (play once) and normal rate
            // 1.0.
            soundPool?.play(
                it,
                currentVolume,
                currentVolume,
                0,
                0,
                1.0f,
            )
        }
    }

    private fun playWithDrawDefenseMusic() {
        val currentVolume = SystemSettingManager.musicVolume.toFloat() / 100f
        withDrawDefenseMusicId?.let {
            soundPool?.play(
                it,
                currentVolume,
                currentVolume,
                0,
                0,
                1.0f
            )
        }
    }

    /**
     * Suspends for timeSet seconds when delayed arming is enabled, for example 30 → 30000 ms. A
     * null or disabled DelayArming returns at once: the `return` inside the inline `let` leaves
     * the whole function. The caller runs inside armingJob, so cancelling that job during the
     * delay stops the arming before any scene is inserted.
     */
    private suspend fun handleDelayArming(delayArming: DelayArming?) {
        // 延时布防处理
        delayArming?.let {
            if (!it.enable) return
            val timeSet = it.timeSet
            Log.d(TAG, "延时布防 $timeSet 秒")
            delay(timeSet * 1000L)

            Log.d(TAG, "延时布防：延迟结束")
        }
    }

    /**
     * The most recent arming coroutine. setSecurity cancels it before starting a new one, and the
     * NoDefense path cancels it, so a pending delayed arm cannot insert a scene after a disarm or
     * a newer arm.
     */
    private var armingJob: Job? = null

    /**
     * Throws IllegalStateException when no setting is stored for the key; applySecurityType
     * catches this and returns false. The work runs in this order: delete all security scenes,
     * wait the arming delay, then convert the setting and insert its scene. As a result, no
     * security scene is active while the delay runs.
     */
    private fun setSecurity(securityKey: String, securitySetting: SecuritySetting?) {
        if (securitySetting == null) {
            throw IllegalStateException("设防失败，安防设置为空")
        }
        // 取消上一次布防任务
        armingJob?.cancel()
        armingJob = scope.launch {
            val localSceneRepository = LocalSceneRepository.getInstance(context)
            // Removes the previous mode's scenes before the new one is inserted, so two modes are
            // not left armed side by side.
            cancelSecurity()

            // 延时布防处理
            val delayArming = securitySetting.operation.delayArming
            handleDelayArming(delayArming)

            // 将安防设置转换为本地场景
            val entity =
                CoverUtils.securitySetting2LocalSceneEntity(context, securityKey, securitySetting)
            // 将 entity 保存到本地数据库
            localSceneRepository.insertScene(entity)
            Log.d(TAG, "布防完毕 $entity")

        }
    }

    /**
     * Deletes scenes whose related id is any of the three setting keys. These are the same keys
     * iterated by handleDeviceDeletedEffect and replaceSecuritySettingTriggersWithDeviceIds.
     */
    private suspend fun cancelSecurity() {
        val securityKeys = listOf("securitySetting1", "securitySetting2", "securitySetting3")
        val localSceneRepository = LocalSceneRepository.getInstance(context)
        // 删除本地所有安防场景
        localSceneRepository.deleteScenesByRelatedIds(securityKeys)
    }

    /**
     * Cancels any pending sync before scheduling a new one. Several reconnects within 30 s
     * therefore produce one sync, 30 s after the last reconnect. It uses its own IO scope, not
     * `scope`.
     */
    internal fun scheduleSyncAfterDelay() {
        syncJob?.cancel()
        syncJob = CoroutineScope(Dispatchers.IO).launch {
            delay(30000)
            trySyncSecurityLogs()
        }
    }

    /**
     * 应用安防模式
     * @return 是否应用成功
     */
    private fun applySecurityType(currentType: Int, securityType: Int): Boolean {
        try {
            // For NoDefense, scene removal and the withdraw sound run in a separate coroutine. The
            // method returns true before the scenes are actually deleted.
            if (securityType == SecurityRepository.SecurityType.NoDefense.value) {
                // 当 security type 为 NoDefense 时，删除本地所有安防场景
                armingJob?.cancel()
                CoroutineScope(Dispatchers.Default).launch {
                    cancelSecurity()
                    playWithDrawDefenseMusic()
                }
            } else {
                // If no setting is stored for this key, setSecurity throws. The catch then returns
                // false, the defense sound does not play, and the repository's types stay
                // unchanged.
                val securityKey = SecurityRepository.getSecurityKeyByType(securityType)
                // 新布防前先取消旧布防，防止旧的延时执行器仍在运行
                val securitySetting = SecurityRepository.getSecuritySetting(securityKey)
                setSecurity(securityKey, securitySetting)
                playDefenseMusic()
            }
            // The types are persisted and listeners notified only after the chosen branch has
            // started without throwing.
            SecurityRepository.currentType = currentType
            SecurityRepository.securityType = securityType
            notifySecurityTypeChanged(securityType)
            return true
        } catch (e: Exception) {
            Logger.e(TAG, "应用安防模式异常：", e)
            return false
        }
    }

    suspend fun reportSecurityType(securityType: Int, currentType: Int) {
        try {
            // A null webSocketService gives a null result, which fails the check below and is only
            // logged. Report errors never reach the caller.
            val result = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf(
                    "securityType" to securityType,
                    "currentType" to currentType
                )
            )
            // A response whose "error" field is 0 counts as success; any other value is thrown and
            // then logged by the catch.
            if (result?.getInt("error") == 0) {
                Logger.d(TAG, "安防上报成功 res > $result")
            } else {
                throw IllegalStateException("error 不等于 0，res=$result")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "安防上报失败 $e")
        }
    }


    /**
     * Returns true only when a setting is stored for the mode and it lists at least one trigger.
     * changeSecurityType uses this check to refuse arming a mode with no trigger devices.
     */
    override fun isSecurityTypeEnabled(securityType: Int): Boolean {
        val securityKey = SecurityRepository.getSecurityKeyByType(securityType)

        val securitySetting = SecurityRepository.getSecuritySetting(securityKey)
        Log.d(TAG, "打印当前安防设置 $securitySetting")

        if (securitySetting != null && securitySetting.triggers.isNotEmpty()) {
            return true
        } else {
            return false
        }
    }

    override fun getSecurityType(): Int {
        return SecurityRepository.securityType
    }

    override fun getSecurityModeName(securityType: Int): String {
        return SecurityRepository.getSecurityName(securityType)
    }

    override fun registerSecurityTypeChangedListener(listener: ISecurityTypeChangedListener): ISubscribeCallback {
        val binder = listener.asBinder()
        // Collection runs in `scope` and is tied to the listener's binder through
        // launchWithDeathBinder. Each emission of securityTypeFlow is passed to onChanged.
        return CoroutineScopeUtils.launchWithDeathBinder(scope, binder) {
            SecurityRepository.securityTypeFlow.collect { listener.onChanged(it) }
        }
    }


    fun notifySecurityTypeChanged(securityType: Int) {
        // Does nothing when LocalSceneService is not bound, because of the null-safe call.
        ServiceManager.localSceneService?.emitSecurityTypeChanged(securityType)
    }


    private var syncJob: Job? = null

    /**
     * The flags are cleared first, so a repeated call returns early. The cloud report is launched
     * without waiting. The local scene service is then notified and a Stop event is published with
     * the current mode and name.
     */
    fun stopAlarm() {
        if (!isAlarming) return
        isAlarming = false
        lastAlarmEvent = null
        CoroutineScope(Dispatchers.IO).launch {
            reportAlarmStatus(BuzzerAlarmMode.Stop)
        }
        notifyAlarmStatus(BuzzerAlarmMode.Stop)

        SecurityAlarmEventBus.publish(
            SecurityAlarmEventBus.AlarmStatusEvent(
                mode = BuzzerAlarmMode.Stop,
                securityType = SecurityRepository.securityType,
                defenceName = SecurityRepository.getCurrentSecurityName()
            )
        )
    }

    fun notifyAlarmStatus(mode: BuzzerAlarmMode) {
        // With securityType 2, the event is "security_2_" followed by mode.value. This is the same
        // format as the trigger sent in reportAlarmStatus.
        val event = "security_${SecurityRepository.securityType}_${mode.value}"
        ServiceManager.localSceneService?.emitTriggerOrReleaseAlarm(event)
    }

    suspend fun reportAlarmStatus(mode: BuzzerAlarmMode) {
        try {
            val securityType = SecurityRepository.securityType
            val trigger = "security_${securityType}_${mode.value}"
            val result = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf(
                    "buzzerAlarm" to mapOf(
                        "test" to false,
                        "mode" to mode.value
                    ),
                    "trigger" to trigger
                )
            )
            // Any value other than 0 in the "error" field, including a null service result, is
            // thrown and logged. The alarm state is not rolled back.
            if (result?.get("error") != 0) {
                throw IllegalStateException("error 不等于 0")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "上报报警状态失败：${e.message}")
        }
    }

    override fun changeSecurityType(securityType: Int): Boolean {
        // Binder callers always pass fromWS = false, so their changes are reported to the cloud.
        return changeSecurityType(securityType, false)
    }

    fun changeSecurityType(securityType: Int, fromWS: Boolean = false): Boolean {
        // Requesting the mode already active returns true without re-applying it, stopping the
        // alarm or reporting anything.
        val currentType = SecurityRepository.securityType
        if (currentType == securityType) return true

        // 校验是否可开启该安防模式（未配置触发设备时不可开启）
        if (securityType != SecurityRepository.SecurityType.NoDefense.value && !isSecurityTypeEnabled(
                securityType
            )
        ) {
            // 使用浮层 Toast 提示
            CoroutineScope(Dispatchers.Main).launch {
                CommonUIDelegateManager.getDelegate()?.showSetSecurityErrorToast()
            }
            return false
        }

        // When disarming, currentType keeps the mode that was active before. For example, going
        // from mode 2 to NoDefense stores currentType 2 and securityType NoDefense. Arming mode 3
        // stores 3 in both.
        val currentSecurityType =
            if (securityType == SecurityRepository.SecurityType.NoDefense.value) {
                // 请注意, 在执行无布防 currentType 需要设置为调用 changeSecurityType 之前的模式
                currentType
            } else {
                // 开启布防时，currentType 即为新的模式
                securityType
            }
        // 停止警报
        stopAlarm()
        // stopAlarm has already run, so a running alarm is stopped even when applying the new mode
        // fails.
        val applied = applySecurityType(currentSecurityType, securityType)
        // The report is launched whether or not applied is true. Changes that came from the long
        // connection are not echoed back.
        if (!fromWS) {
            // NoDefense 也继续上报
            CoroutineScope(Dispatchers.IO).launch {
                reportSecurityType(securityType, currentSecurityType)
            }
        }


        return applied
    }

    // 安防信息的修改
    fun changeSecuritySetting(securityKey: String, securitySetting: SecuritySetting, fromWS: Boolean = false) {
        // The setting is saved first. The mode is then re-armed only if this key belongs to the
        // current mode, which also runs its arming delay again. Finally the setting is reported
        // unless it came from the long connection; report failures are only logged.
        Logger.d(TAG, "布防信息 $securitySetting")
        // 保存到本地
        SecurityRepository.setSecuritySetting(securityKey, securitySetting)
        // 更新当前安防设置
        val securityType = SecurityRepository.securityType
        val currentSecurityKey = SecurityRepository.getSecurityKeyByType(securityType)
        if (securityKey == currentSecurityKey) {
            setSecurity(securityKey, securitySetting)
        }

        if (!fromWS) {
            // 上报后端
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    reportSecuritySetting(securityKey, securitySetting)
                } catch (e: Exception) {
                    Logger.e(TAG, "上报安防设置失败：${e.message}")
                }
            }
        }
    }

    // 长连接修改安防设置/安防模式后的处理
    fun handleSecuritySetting(securityKey: String, jsonStr: String) {
        try {
            // Gson returns null for empty input, and the `!!` turns that into an exception. That
            // exception, like malformed JSON, is caught and logged, and nothing is saved.
            val securitySetting = gson.fromJson(jsonStr, SecuritySetting::class.java)
            changeSecuritySetting(securityKey, securitySetting!!, true)
        } catch (e: Exception) {
            Logger.e(TAG, "处理安防设置异常：${e.message}")
        }
    }

    fun handleSecurityType(jsonStr: String) {
        try {
            // Expects a bare number such as "2". The change is applied with fromWS = true, so it
            // is not reported back.
            val securityType = gson.fromJson(jsonStr, Int::class.java)
            changeSecurityType(securityType!!, true)
        } catch (e: Exception) {
            Logger.e(TAG, "处理安防模式异常：${e.message}")
        }
    }

    // 处理 设备删除 / 第三方配件移除 导致的安全设置变更
    fun handleDeviceDeletedEffect(deviceId: String) {
        // For each of the three settings, removes every occurrence of deviceId from its triggers.
        // A setting is saved (and reported) only when the trigger count changed. If the active
        // mode loses its last trigger, the device switches to NoDefense first. The mode change
        // therefore happens before the save, so the re-arm check in changeSecuritySetting runs
        // against the new current type.
        scope.launch {
            editSecuritySettingMutex.withLock {
                val keys = listOf("securitySetting1", "securitySetting2", "securitySetting3")
                for (securityKey in keys) {
                    // 从本地数据库中查找对应的安防设置
                    val securitySetting = SecurityRepository.getSecuritySetting(securityKey)
                    if (securitySetting == null) {
                        Logger.i(TAG, "handleDeviceDeletedEffect: 无安防设置 $securityKey")
                        continue
                    }
                    // 移除触发设备和配件
                    val newTriggers = securitySetting.triggers.filter { it != deviceId }


                    val newSecuritySetting = securitySetting.copy(
                        triggers = newTriggers
                    )
                    // 如果安防设置发生变化
                    if (newSecuritySetting.triggers.size != securitySetting.triggers.size) {
                        Logger.i(
                            TAG,
                            "handleDeviceDeletedEffect: 处理后的安防设置 $securitySetting=$newSecuritySetting"
                        )

                        val securityTypeByKey = SecurityRepository.getSecurityTypeByKey(securityKey)
                        // 如果当前是这个安防设置，并且 触发设备和配件都被删除，则切换到 NoDefense 模式
                        if (SecurityRepository.securityType == securityTypeByKey && newSecuritySetting.triggers.isEmpty()) {
                            changeSecurityType(SecurityRepository.SecurityType.NoDefense.value)
                        }
                        // 保存到本地数据库
                        changeSecuritySetting(securityKey, newSecuritySetting)
                    } else {
                        Logger.i(TAG, "handleDeviceDeletedEffect: 安防设置无需处理 $securityKey")
                    }
                }
            }

        }
    }


    // 长连接上报安防设置修改
    suspend fun reportSecuritySetting(securityKey: String, securitySetting: SecuritySetting) {
        // The result is only logged; its error code is not checked. Exceptions propagate to the
        // caller, and changeSecuritySetting catches them.
        val result =
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf(
                    securityKey to securitySetting
                )
            )
        Logger.i(TAG, "上报长连接修改安防设置：result=$result")
    }


    /**
     * Under the same mutex, rewrites each stored setting whose triggers include any MAC-form
     * entry. Each such entry becomes ZigbeeUtils.getSubDeviceIdByMac(entry), and other entries are
     * kept. The list keeps its length and order: [MAC entry, id] becomes [sub-device id, id].
     * Changed settings are saved, reported, and re-armed if they belong to the active mode.
     */
    fun replaceSecuritySettingTriggersWithDeviceIds() {
        scope.launch {
            editSecuritySettingMutex.withLock {
                val keys = listOf("securitySetting1", "securitySetting2", "securitySetting3")
                for (securityKey in keys) {
                    // 从本地数据库中查找对应的安防设置
                    val securitySetting = SecurityRepository.getSecuritySetting(securityKey)
                    if (securitySetting == null) {
                        Logger.i(TAG, "replaceSecuritySettingTriggersWithDeviceIds: 无安防设置 $securityKey")
                        continue
                    }

                    // 将触发设备中的 MAC 替换为设备 id
                    val isChange =
                        securitySetting.triggers.any { ZigbeeUtils.isDeviceMac(it) }
                    if (isChange) {
                        val newTriggers =
                            securitySetting.triggers.map {
                                if (ZigbeeUtils.isDeviceMac(it)) {
                                    ZigbeeUtils.getSubDeviceIdByMac(it)
                                } else {
                                    it
                                }
                            }
                        val newSecuritySetting = securitySetting.copy(
                            triggers = newTriggers
                        )

                        Logger.i(
                            TAG,
                            "replaceSecuritySettingTriggersWithDeviceIds: 处理后的安防设置 $securitySetting=$newSecuritySetting"
                        )

                        // 保存到本地数据库
                        changeSecuritySetting(securityKey, newSecuritySetting)
                    } else {
                        Logger.i(
                            TAG,
                            "replaceSecuritySettingTriggersWithDeviceIds: 安防设置无需处理 $securityKey"
                        )
                    }
                }
            }
        }
    }


    // 安防日志是否正在同步
    private val syncing = AtomicBoolean(false)

    // 上报实时安防日志到 Cloud
    suspend fun reportSecurityLog(log: SecurityLog) {
        // When no user is logged in, the log is only stored as unsynced. Otherwise it is stored as
        // synced before uploading, so a batch sync running at the same moment, which reads only
        // unsynced logs, does not send it a second time. If every retry fails, the log is reverted
        // to unsynced so the next batch sync picks it up.
        Log.d(TAG, "上报实时安防日志 $log")
        // 未登录时直接存本地，标记为未同步，等待登录后补同步
        if (UserRepository.getInstance(context).isLoggedIn().not()) {
            SecurityRepository.insertSecurityLog(context, log, synced = false)
            Logger.d(TAG, "未登录，安防日志已保存到本地数据库")
            return
        }
        SecurityRepository.insertSecurityLog(context, log, synced = true)

        val success = retryOnException(
            tag = "实时安防日志上传",
            block = {
                delay(100)
                SecurityLogUploader(log, this@SecurityManager).run()
            }
        )
        if (!success) {
            // 回退为未同步，保证后续补同步任务能覆盖
            SecurityRepository.markLogAsUnsynced(context, log)
            Logger.d(TAG, "实时安防日志上传失败，已回退为未同步")
        }
    }

    private fun trySyncSecurityLogs() {
        // The flag is set before the coroutine launches and reset in its finally block. A trigger
        // arriving while a sync runs is therefore skipped, including one during the early login
        // and empty-list returns.
        if (!syncing.compareAndSet(false, true)) {
            Logger.d(TAG, "安防日志同步正在进行中，跳过本次触发")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 无登录不执行同步
                val isLoggedIn = UserRepository.getInstance(context).isLoggedIn()
                if (!isLoggedIn) {
                    Logger.d(TAG, "未登录，跳过同步")
                    return@launch
                }
                // 60 × 24 × 60 × 60 × 1000 = 5,184,000,000 ms. Unsynced logs older than this are
                // not sent.
                val sixtyDaysAgo = System.currentTimeMillis() - 60L * 24 * 60 * 60 * 1000
                val entities = SecurityRepository.getUnsyncedSecurityLogEntitiesSince(
                    context,
                    sixtyDaysAgo
                )
                if (entities.isEmpty()) {
                    Logger.d(TAG, "无未同步的安防日志（60天内）")
                    return@launch
                }
                Logger.d(TAG, "开始同步安防日志，共 ${entities.size} 条")
                val logs = entities.map { it.toSecurityLog() }
                // Batches of 20: for example, 45 logs become chunks of 20, 20 and 5, labelled
                // (1/3) to (3/3).
                val chunks = logs.chunked(20)
                val successIds = mutableListOf<Long>()
                chunks.forEachIndexed { index, page ->
                    val success = retryOnException(
                        tag = "安防日志同步 (${index + 1}/${chunks.size})",
                        block = {
                            delay(100)
                            uploadSecurityLogBatch(page, "安防日志同步 (${index + 1}/${chunks.size})", index, entities, successIds)
                        }
                    )
                    // A failed chunk is skipped and the loop moves on. Its ids are not in
                    // successIds, so those logs stay unsynced for the next run.
                    if (!success) {
                        Logger.e(
                            TAG,
                            "${
                                "安防日志同步 (${index + 1}/${chunks.size})"
                            } 已达最大重试次数，跳过该批次"
                        )
                    }
                }
                // Only the ids collected in successIds by uploadSecurityLogBatch are marked
                // synced, in a single call after all chunks have run.
                SecurityRepository.markLogsAsSynced(context, successIds)
                Logger.d(
                    TAG,
                    "安防日志同步完成，${successIds.size} 条已标记为已同步"
                )
            } finally {
                syncing.set(false)
            }
        }
    }

    internal suspend fun onSecurityExecuted(trigger: LocalSceneLog) {

        // The alarm flag and the Music notification are set before the trigger is checked. If the
        // device id is null or unknown, the alarm stays on, but no log, event or message is
        // produced.
        isAlarming = true
        notifyAlarmStatus(BuzzerAlarmMode.Music)

        val triggeredDeviceMac = trigger.trigger.deviceId
        val trigTime = trigger.time
        if (triggeredDeviceMac == null) {
            Log.d(TAG, "安防触发设备 id 为空")
            return
        }

        val deviceInfo = DeviceRepository.getInstance(context).getDeviceById(triggeredDeviceMac)
        if (deviceInfo == null) {
            Log.d(TAG, "未找到安防触发设备信息")
            return
        }

        val securityName = SecurityRepository.getCurrentSecurityName()

        val log = SecurityLog(
            type = "security",
            opsTime = trigTime,
            request = Request(
                deviceid = triggeredDeviceMac,
                deviceName = deviceInfo.name,
                defenceName = securityName,
            )
        )

        // Launched in its own IO scope, so upload retries do not delay the event publishing below.
        CoroutineScope(Dispatchers.IO).launch {
            reportSecurityLog(log)
        }

        // 记录并发布报警事件
        val alarmEvent = SecurityAlarmEventBus.AlarmStatusEvent(
            mode = BuzzerAlarmMode.Music,
            securityType = SecurityRepository.securityType,
            defenceName = securityName,
            deviceid = triggeredDeviceMac,
            deviceName = deviceInfo.name,
            opsTime = trigTime
        )
        // Stored before publishing, so a subscriber reading lastAlarmEvent during publish sees
        // this event.
        lastAlarmEvent = alarmEvent
        SecurityAlarmEventBus.publish(
            alarmEvent
        )

        saveSecurityMessage(triggeredDeviceMac, trigTime)
    }

    /**
     * Looks the device up again and uses "Unknown" when it is missing. A UI delegate must be
     * registered: `!!` throws if getDelegate() returns null. The save runs in a separate IO
     * coroutine, so this method returns without waiting for the write.
     */
    private suspend fun saveSecurityMessage(deviceId: String, trigTime: Long = System.currentTimeMillis()) {
        val deviceInfo = DeviceRepository.getInstance(context).getDeviceById(deviceId)
        val deviceName = deviceInfo?.name ?: "Unknown"
        // 保存安防报警消息记录
        val message = MessageInfo(
            deviceName,
            NotificationType.NORMAL,
            CommonUIDelegateManager.getDelegate()!!.getTriggeredTranslation(),
            trigTime
        )
        CoroutineScope(Dispatchers.IO).launch {
            MessageRepository(context).saveMessage(message)
        }
    }

}
