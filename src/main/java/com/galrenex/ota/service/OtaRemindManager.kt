/*
 * Decides when to post OTA notifications: a reminder to install downloaded updates, and a notice
 * when a new version is received. scheduleRemind starts a coroutine on a background scope and runs
 * shouldRemind. If every gate passes, it sends an UPGRADE notification and stores the current
 * time. That stored time and the last announced version string persist in SecureConfigManager, so
 * both checks carry across restarts. resetRemindTime clears the stored time so the next check
 * skips the interval gate.
 */
package com.galrenex.ota.service

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.ota.OtaNotificationSenderManager
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * OTA提醒管理器
 * 负责控制何时应该提醒用户安装OTA更新
 */
object OtaRemindManager {
    private const val TAG = "OtaRemindManager"
    
    // 提醒间隔（小时）
    private const val REMIND_INTERVAL_HOURS = 12L

    private const val LAST_REMIND_TIME_KEY = "LAST_REMIND_TIME_KEY"
    
    // 协程作用域
    private val remindScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Concatenated external versions of the last announced update; init replaces the initial value
     * with the stored one, so a restart does not announce the same version again.
     */
    private var showedDownloadPushVersion : String? = ""
    init {
        // 恢复上次提醒的版本
        showedDownloadPushVersion = SecureConfigManager.getString(ConfigConstants.UPDATE_PUSH_FLAG)
    }

    /**
     * 检查是否有需要安装的下载任务
     * @return 是否存在可安装的下载任务
     */
    private suspend fun checkNeedInstall(): Boolean {

        // OTA 服务未就绪时等待其绑定，超时则返回 null
        return ServiceManager.runWhenServiceReady<IOtaService, Boolean>(ServiceType.OtaService) {
            Logger.d(TAG, "服务已就绪，开始检查下载任务")
            val downloadTasks = ServiceManager.otaService?.getAllDownloadTask() 
            Logger.d(TAG, "获取到的下载任务数量: ${downloadTasks?.size ?: 0}")
            if (downloadTasks.isNullOrEmpty()) {
                Logger.d(TAG, "没有下载任务")
                false
            } else {
                // A task counts only if its latest progress status is Downloaded; tasks still in
                // progress or failed do not.
                val completedTasks = downloadTasks.filter { 
                    it.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded 
                }
                Logger.d(TAG, "下载完成的任务数量: ${completedTasks.size}")
                // Requires every task to be finished: with 3 tasks and 2 downloaded this gives
                // false, so no reminder until all are done.
                completedTasks.size == downloadTasks.size
            }
        } ?: run {
            Logger.w(TAG, "等待OTA服务就绪超时或服务未可用，无法检查下载任务")
            false
        }
    }
    internal suspend fun shouldRemind(): Boolean {
        // 1. 检查是否有需要安装的下载任务
        if (!checkNeedInstall()) {
            Logger.d(TAG, "无需安装，不提醒")
            return false
        }
        // 2. 检查是否亮屏
        if (!SystemSettingManager.getScreenBlackLightSatus()) {
            Logger.d(TAG, "屏幕息屏，不提醒")
            return false
        }
        
        // 3. 检查距离上次提醒是否足够12小时
        val lastRemindTime = SecureConfigManager.getLong(LAST_REMIND_TIME_KEY, 0L)
        // A stored 0 means never reminded or reset, so the 12-hour gate is skipped.
        if (lastRemindTime != 0L) {
            val currentTime = System.currentTimeMillis()
            // Integer division truncates, so 11h59m gives 11 and still blocks; a clock moved
            // backwards gives a negative difference, which also blocks.
            val timeDiff = (currentTime - lastRemindTime) / (60 * 60 * 1000) // 转换为小时
            if (timeDiff < REMIND_INTERVAL_HOURS) {
                Logger.d(TAG, "距上次提醒不足12小时，不提醒。上次提醒时间: $lastRemindTime, 当前时间: $currentTime, 间隔: ${timeDiff}小时")
                return false
            }

        }
        
        return true
    }

    /**
     * 更新上次提醒时间
     */
    internal fun updateLastRemindTime() {
        val currentTime = System.currentTimeMillis()
        SecureConfigManager.putLong(LAST_REMIND_TIME_KEY, currentTime)
        Logger.d(TAG, "更新上次提醒时间: $currentTime")
    }

    /**
     * 主动调用方法，用于调度OTA提醒
     * 内部逻辑：
     * 1. 检查是否有需要安装的下载任务
     * 2. 检查亮屏状态
     * 3. 检查距离上次提醒时间是否超过12小时
     * 4. 如果所有条件都满足，则发送提醒通知
     */
    fun scheduleRemind() {
        Logger.d(TAG, "调度OTA提醒")
        
        // The SupervisorJob plus the catch below keep one failed check from cancelling the shared
        // scope for later calls.
        remindScope.launch {
            try {
                if (!shouldRemind()) {
                    Logger.d(TAG, "不满足提醒条件，跳过")
                    return@launch
                }
                Logger.d(TAG, "满足提醒条件，发送提醒")
                OtaNotificationSenderManager.sender?.sendRemindNotification(NotificationType.UPGRADE)
                // Stamped only after the send line runs, so an exception thrown before it leaves
                // the previous time in place.
                updateLastRemindTime()

            } catch (e: Exception) {
                Log.e(TAG, "调度提醒过程中发生异常", e)
            }
        }
    }
    
    /**
     * 重置上次提醒时间
     */
    fun resetRemindTime() {
        // Writing 0 rather than removing the key works because shouldRemind treats 0 as "never
        // reminded".
        SecureConfigManager.putLong(LAST_REMIND_TIME_KEY, 0)
        Logger.d(TAG, "重置提醒时间")
    }

    fun scheduleReceiveUpgradeRemind(checkResponse: OtaResponse?) {
        if(checkResponse == null) return
        // Builds a version key from the apk, rom and cube versions, in that order; a change in any
        // component gives a new key.
        val newVersion = buildString { checkResponse.apk?.let { this.append(it.externalVersion) }
            checkResponse.rom?.let { this.append(it.externalVersion) }
            checkResponse.cube?.let { this.append(it.externalVersion) } }
        // An empty key, meaning no component is present, sends nothing; memory and storage are
        // both updated before sending, so duplicates are suppressed.
        if (newVersion.isNotEmpty() && newVersion != showedDownloadPushVersion) {
            showedDownloadPushVersion = newVersion
            SecureConfigManager.putString(ConfigConstants.UPDATE_PUSH_FLAG, newVersion)
            OtaNotificationSenderManager.sender?.sendRemindNotification(NotificationType.RECEIVE_UPGRADE)
        }
    }
    
}
