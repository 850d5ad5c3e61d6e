/*
 * Handles cloud scene actions on the device and keeps a local queue of scene upload logs. The logs
 * are stored as one JSON array under the sceneLogs key in SecureConfigManager. insertSceneLog
 * appends to that array. batchReportSceneUploadLogs posts each entry and writes back only the
 * failed ones; it runs each time the ConnectionStateMonitor registered in initialize reports a
 * connection. The handle methods parse a JSON payload with Gson and turn it into NotifyDispatcher
 * events, music playback, screen actions or a device detail page, and several then save an alert
 * message through MessageRepository. initialize must run first, because every path that needs a
 * Context reads it from a weak reference and throws, then logs, when that reference is empty.
 */
package com.galrenex.common.manager.scene

import android.content.Context

import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.db.entity.VoiceInfo
import com.galrenex.common.db.entity.VoiceSource
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.manager.scene.api.scene_upload_history.SceneUploadHistoryRequest
import com.galrenex.common.manager.scene.api.scene_upload_history.SceneUploadHistoryRequestBody
import com.galrenex.common.manager.wifi.ConnectionStateMonitor
import com.galrenex.common.model.BuzzerAlarm
import com.galrenex.common.model.BuzzerAlarmMode
import com.galrenex.common.model.CriticalAlert
import com.galrenex.common.model.DndNotifyType
import com.galrenex.common.model.LightScreenAction
import com.galrenex.common.model.NotifyActionEvent
import com.galrenex.common.model.SoundAction
import com.galrenex.common.model.StrongRemindAction
import com.galrenex.common.model.VideoSegment
import com.galrenex.common.model.VoiceAlert
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import com.galrenex.common.repository.MessageRepository

object SceneManager {

    private const val TAG = "SceneManager"
    /**
     * Set after the first initialize call, so later calls only replace the Context and never
     * register a second monitor.
     */
    private var hasConnectionStateMonitor = false
    private val gson = Gson()
    /**
     * Held weakly, so the Context can be collected; getContext then returns null and the handlers
     * give up with an IllegalStateException that their catch blocks log.
     */
    private var contextRef: WeakReference<Context?> = WeakReference(null)

    private const val SCENE_LOGS = "sceneLogs"

    fun initialize(context: Context) {
        if (!hasConnectionStateMonitor) {
            // 初始化 ConnectionStateMonitor
            val connectionStateMonitor = ConnectionStateMonitor(context)
            // The callback receives the new connection state, and only a true value starts an
            // upload of the cached logs.
            connectionStateMonitor.register {
                if (it) {
                    Logger.d(TAG, "网络连接成功，尝试将本地场景日志缓存上传云端")
                    // 网络连接成功，尝试将本地场景日志缓存上传云端
                    batchReportSceneUploadLogs()
                }
            }
        }
        hasConnectionStateMonitor = true
        contextRef = WeakReference(context)
    }

    /**
     * Runs in a new IO scope and returns at once. For example, with three cached logs where only
     * the second fails, the stored array becomes just that one log. If every log succeeds, or the
     * cache is empty, the key is removed.
     */
    fun batchReportSceneUploadLogs() {
        CoroutineScope(Dispatchers.IO).launch {
            val allLogs = getAllSceneLogs()
            Logger.i(TAG, "批量上传本地场景日志 | size=${allLogs.size}")
            val failedLogs = mutableListOf<SceneUploadHistoryRequestBody>()
            // 遍历日志列表，逐个上报
            for (log in allLogs) {
                // Logs are posted one by one in stored order; a failure does not stop the loop.
                val isSuccess = reportSceneUploadLog(log)
                if (!isSuccess) {
                    failedLogs.add(log)
                }
            }
            if (failedLogs.isNotEmpty()) {
                Logger.d(TAG, "将上传失败的场景日志保存本地 $failedLogs")
                setSceneLogs(failedLogs)
            } else {
                Logger.d(TAG, "成功上传完毕，清空本地场景日志缓存")
                clearAllSceneLogs()
            }
        }
    }

    /**
     * Returns true only when the request completes and the response is not marked as an error. A
     * missing Context, any thrown exception or an error response all give false, which
     * batchReportSceneUploadLogs uses to decide what to keep.
     */
    suspend fun reportSceneUploadLog(log: SceneUploadHistoryRequestBody): Boolean {
        return try {
            Logger.d(TAG, "上报本地场景日志 $log")
            val context = getContext() ?: throw IllegalStateException("Context is null")
            val sceneUploadHistoryRequest = SceneUploadHistoryRequest(context, log)
            val httpClient = HttpClient.getInstance()
            // 发送HTTP请求
            val response = httpClient.execute(sceneUploadHistoryRequest)
            if (response.isError) {
                throw IllegalStateException("本地场景日志上传响应失败")
            }
            Logger.d(TAG, "本地场景日志上传响应成功")
            true
        } catch (e: Exception) {
            Logger.e(TAG, "本地场景日志上传失败：${e.message}")
            false
        }
    }

    fun clearAllSceneLogs() {
        // 移除所有场景日志
        SecureConfigManager.remove(SCENE_LOGS)
    }

    /**
     * Any read or parse exception is logged and turned into an empty list, so callers continue as
     * if nothing were cached.
     */
    fun getAllSceneLogs(): List<SceneUploadHistoryRequestBody> {
        return try {
            // 获取所有场景日志
            val logsJson = SecureConfigManager.getString(SCENE_LOGS)
            gson.fromJson(logsJson, object : TypeToken<List<SceneUploadHistoryRequestBody>>() {}.type)
        } catch (e: Exception) {
            Logger.e(TAG, "获取所有本地场景日志失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * Read-modify-write of the whole array: stored [a] plus b writes [a, b]. If the stored text
     * cannot be parsed, the read gives an empty list and only newLog is written.
     */
    fun insertSceneLog(newLog: SceneUploadHistoryRequestBody) {
        // 获取所有场景日志
        val logs = getAllSceneLogs()
        // 将新的日志添加至列表
        val newLogs = logs.plus(newLog)
        val logJson = gson.toJson(newLogs)
        // 将更新后的日志列表写回
        SecureConfigManager.putString(SCENE_LOGS, logJson)
    }

    /**
     * Replaces the whole stored array, unlike insertSceneLog, which appends.
     */
    fun setSceneLogs(newLogs: List<SceneUploadHistoryRequestBody>) {
        // 将新的日志列表直接覆盖写回
        val logJson = gson.toJson(newLogs)
        SecureConfigManager.putString(SCENE_LOGS, logJson)
    }

    fun getContext(): Context? = contextRef.get()

    // 通过 WebSocket 上报蜂鸣器报警状态
    suspend fun reportSceneAlarmStatus(mode: BuzzerAlarmMode) {
        try {
            // With no WebSocket service the safe call sends nothing. The payload is
            // {"buzzerAlarm": {"test": false, "mode": mode.value}}, reported under the ID from
            // StaticDataManager.
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf("buzzerAlarm" to mapOf("test" to false, "mode" to mode.value))
            )
        } catch (e: Exception) {
            Logger.e(TAG, "上报报警状态失败 $e")
        }
    }

    suspend fun handleBuzzerAlarm(jsonStr: String, sequence: String) {
        try {
            val jsonObject = JsonParser.parseString(jsonStr).asJsonObject
            // 先检查是否为停止指令 "mode": "stop"
            val modeStr = jsonObject.get("mode")
            // Stop is matched only when mode is a JSON string equal to "stop". Any other shape
            // falls through to the BuzzerAlarm parse below.
            if (modeStr != null && modeStr.isJsonPrimitive && modeStr.asJsonPrimitive.isString && modeStr.asString == "stop") {
                Logger.d(TAG, "停止蜂鸣器报警")
                SystemSettingManager.stopMusicPlay()
            } else {
                // 其他情况（正常触发、场景预览）都解析为 BuzzerAlarm 类型
                val buzzerAlarm = gson.fromJson(jsonStr, BuzzerAlarm::class.java)
                val test = buzzerAlarm.test
                val mode = buzzerAlarm.mode
                val context = getContext() ?: throw IllegalStateException("Context is null")
                // Mode "scene" always rings through the notification path. Any other mode plays
                // only when test is true; otherwise the payload is ignored.
                when (mode) {
                    "scene" -> {
                        handleSceneBuzzerAlarm(context, buzzerAlarm, sequence)
                    }
                    else -> {
                        if (test) {
                            testBuzzerAlarm(context, buzzerAlarm)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "处理场景预览或停止蜂鸣器报警异常：$e")
        }
    }

    private suspend fun handleSceneBuzzerAlarm(context: Context, buzzerAlarm: BuzzerAlarm, sequence: String) {
        try {
            Logger.d(TAG, "场景蜂鸣器报警")
            // The file name must have a folder/file form: "a/b" gives folder a and file b, "a/b/c"
            // ignores c, and a name without a slash throws when the second part is read, which the
            // catch below logs.
            val (folder, filename) = buzzerAlarm.fileName.split("/")
            val voiceInfo = VoiceInfo(
                false,
                folder,
                filename,
                buzzerAlarm.volume,
                buzzerAlarm.duration,
                VoiceSource.Scene,
                true
            )

            // 响铃弹窗
            NotifyDispatcher.dispatches(
                context,
                listOf(
                    NotifyActionEvent(
                        DndNotifyType.SCENE_TRIGGER,
                        SoundAction(sequence, voiceInfo, true)
                    ),
                    NotifyActionEvent(
                        DndNotifyType.SCENE_TRIGGER,
                        StrongRemindAction(
                            sequence,
                            NotificationInfo("cloudScene")
                        )
                    )
                )
            )

            // 保存本地消息
            val deviceName = "Panel"
            val deviceModel = DeviceInfoRepository.getNsPanelProName(deviceName)
            // Throws if there is no delegate or no translation; by then the alerts have already
            // been dispatched, so only the saved message is skipped.
            val translatedName = CommonUIDelegateManager.getDelegate()?.getTriggerByTranslation(
                deviceModel
            )!!
            val messageInfo = MessageInfo(
                title = deviceModel,
                type = NotificationType.ALERT,
                description = translatedName,
                trigTime = System.currentTimeMillis()
            )

            // The save runs in its own scope on Default, so this method returns before the message
            // is stored.
            CoroutineScope(Dispatchers.Default).launch {
                val repo = MessageRepository(context)
                repo.saveMessage(messageInfo)  // 保存消息到数据库
            }
        } catch (e: Exception) {
            Logger.e(TAG, "场景蜂鸣器报警异常：$e")
        }
    }

    fun handleSceneVoiceAlert(value: String, sequence: String) {
        try {
            Logger.d(TAG, "场景声音报警")
            val context = getContext() ?: throw IllegalStateException("Context is null")
            // A SupervisorJob scope on IO is created per call, and the caller is not blocked by
            // the dispatch.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            // Parsing and the path split happen before the launch, so a bad payload is caught by
            // the outer catch and nothing is dispatched.
            val voiceAlert = gson.fromJson(value, VoiceAlert::class.java)
            val (folder, filename) = voiceAlert.fileName.split("/")
            val voiceInfo = VoiceInfo(
                false,
                folder,
                filename,
                voiceAlert.volume,
                voiceAlert.duration,
                VoiceSource.Scene,
                true
            )
            scope.launch {
                NotifyDispatcher.dispatch(
                    context,
                    NotifyActionEvent(DndNotifyType.SCENE_TRIGGER, SoundAction(sequence, voiceInfo, true))
                )
                // Guarded separately so that a failed message save is logged without undoing the
                // sound that was already dispatched.
                try {
                    saveVoiceAlertMessage()
                } catch (e: Exception) {
                    Logger.e(TAG, "场景声音报警异常：$e")
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "场景声音报警异常：$e")
        }
    }

    suspend fun handleSceneCriticalAlert(value: String, sequence: String) {
        try {
            val context = getContext() ?: throw IllegalStateException("Context is null")
            // Only customContent from the payload reaches the popup; the other NotificationInfo
            // arguments are fixed here.
            val criticalAlert = gson.fromJson(value, CriticalAlert::class.java)
            NotifyDispatcher.dispatch(
                context,
                NotifyActionEvent(
                    DndNotifyType.SCENE_TRIGGER,
                    StrongRemindAction(
                        sequence,
                        NotificationInfo(
                            "scene", null, criticalAlert.customContent, null, true, false
                        )
                    )
                )
            )
            // Runs after the popup is dispatched; if it throws, the popup still stays shown and
            // the error is logged below.
            saveCriticalAlertMessage()
        } catch (e: Exception) {
            Logger.e(TAG, "场景弹窗报警异常：$e")
        }
    }

    fun testBuzzerAlarm(context: Context, buzzerAlarm: BuzzerAlarm) {
        // A duration of 65535 passes null to playback; any other value is multiplied by 1000, so
        // 30 becomes 30000L.
        val duration =
            if (buzzerAlarm.duration != 65535) buzzerAlarm.duration.toLong() * 1000L else null
        // This path has no local catch, so a malformed name throws up to handleBuzzerAlarm, where
        // it is logged.
        val (folder, filename) = buzzerAlarm.fileName.split("/")
        SystemSettingManager.startMusicPlay(
            context,
            folder,
            filename,
            false,
            buzzerAlarm.volume,
            duration
        )
    }

    suspend fun handleOpenLED(context: Context, jsonStr: String) {
        try {
            // The payload must be a JSON boolean. The text "null" parses to null, and the !! below
            // then throws into the catch.
            val openLED = gson.fromJson(jsonStr, Boolean::class.java)
            Logger.d(TAG, "执行亮/息屏动作: openLED=$openLED")
            NotifyDispatcher.dispatch(
                context,
                NotifyActionEvent(DndNotifyType.SCENE_TRIGGER, LightScreenAction(openLED!!))
            )
        } catch (e: Exception) {
            Logger.e(TAG, "处理场景控制亮/息屏异常：$e")
        }
    }

    suspend fun handleVideoSegment(jsonStr: String): Boolean {
        // Shadows the object's TAG, so log lines from this method use this name.
        val TAG = "handleVideoSegment"
        return try {
            // The screen is woken before the payload is checked, so it stays lit even when this
            // method later returns false.
            SystemSettingManager.refreshScreenBlackLightTimeout()
            SystemSettingManager.setScreenBlackLightSatus(true)
            val videoSegment = gson.fromJson(jsonStr, VideoSegment::class.java)
            val deviceId = videoSegment.deviceId
            val duration = videoSegment.duration
            Logger.d(TAG, "处理场景播放视频画面动作: deviceId=$deviceId | duration=$duration")
            val context = getContext() ?: throw IllegalStateException("Context is null")
            val deviceRepository = DeviceRepository.getInstance(context = context)
            val device = deviceRepository.getDeviceById(deviceId)
                ?: throw IllegalStateException("Can't find device $deviceId")
            // For an offline device the toast is shown first, and the throw then makes the method
            // return false.
            if (!DeviceStatusManager.isDeviceAllOnline(deviceId)) {
                CommonUIDelegateManager.getDelegate()?.showDeviceOfflineToast()
                throw IllegalStateException("设备 $deviceId 离线")
            }
            // 打开设备详情页
            CommonUIDelegateManager.getDelegate()?.startDeviceDetailActivity(context, device, null, duration * 1000L)
            true
        } catch (e: Exception) {
            Logger.e(TAG, "处理场景播放视频画面异常：$e")
            false
        }
    }

    /**
     * This throws when there is no Context or no UI delegate. The caller's launch catches that and
     * logs it.
     */
    fun saveVoiceAlertMessage(trigTime: Long = System.currentTimeMillis()) {
        // The Context is read on the calling thread and captured by the launched save below.
        val context = getContext() ?: throw IllegalStateException("Context is null")
        // 保存本地消息
        val deviceName = "Panel"
        val deviceModel = DeviceInfoRepository.getNsPanelProName(deviceName)
        val messageInfo = MessageInfo(
            title = deviceModel,
            type = NotificationType.ALERT,
            description = CommonUIDelegateManager.getDelegate()!!.getTriggeredByAlarmTranslation(),
            trigTime = trigTime
        )

        // Fire-and-forget on IO: the message is stored after this method has returned.
        CoroutineScope(Dispatchers.IO).launch {
            val repo = MessageRepository(context)
            repo.saveMessage(messageInfo)  // 保存消息到数据库
        }
    }

    /**
     * Works like saveVoiceAlertMessage but uses the popup-alert translation, and it throws the
     * same way when there is no Context or no delegate.
     */
    fun saveCriticalAlertMessage(trigTime: Long = System.currentTimeMillis()) {
        val context = getContext() ?: throw IllegalStateException("Context is null")
        // 保存本地消息
        val deviceName = "Panel"
        val deviceModel = DeviceInfoRepository.getNsPanelProName(deviceName)
        val messageInfo = MessageInfo(
            title = deviceModel,
            type = NotificationType.ALERT,
            description = CommonUIDelegateManager.getDelegate()!!.getTriggeredByPopupAlertTranslation(),
            trigTime = trigTime
        )

        CoroutineScope(Dispatchers.IO).launch {
            val repo = MessageRepository(context)
            repo.saveMessage(messageInfo)  // 保存消息到数据库
        }
    }

    /**
     * Clears only the Context. The connection monitor stays registered and
     * hasConnectionStateMonitor stays true, so a later initialize does not register a new one.
     */
    fun destroy() {
        contextRef = WeakReference(null)
    }
}
