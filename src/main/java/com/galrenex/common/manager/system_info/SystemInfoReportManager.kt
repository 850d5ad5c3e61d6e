/*
 * Schedules two repeating AlarmManager alarms and sends device data over the web socket service
 * when they fire: a daily storage report and an hourly CPU check. A receiver registered at runtime
 * turns each alarm broadcast into a coroutine on an IO scope. That coroutine reads data from
 * SystemSettingManager and sends it through ServiceManager.webSocketService. initialize must run
 * first, because it stores the context and AlarmManager that the scheduling methods read. release
 * cancels the alarms and unregisters the receiver so initialize can run again. lastCpuReportTime
 * is kept only in memory, so in a new process the first CPU check always reports.
 */
package com.galrenex.common.manager.system_info

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object SystemInfoReportManager {
    private const val TAG = "SystemInfoReportManager"
    
    // 定时任务 Action
    const val ACTION_CHECK_STORAGE_INFO = "com.galrenex.common.ACTION_CHECK_STORAGE_INFO"
    /**
     * These two strings are both the IntentFilter actions and the actions of the scheduled
     * Intents, and alarmReceiver dispatches on them.
     */
    const val ACTION_CHECK_CPU_INFO = "com.galrenex.common.ACTION_CHECK_CPU_INFO"
    
    // 存储信息上报时间配置（每天22点后0-30分钟随机）
    private const val STORAGE_REPORT_HOUR = 22
    /**
     * The range is inclusive, so the first storage run falls between 22:00 and 22:30.
     */
    private const val STORAGE_REPORT_RANDOM_MINUTES = 30
    
    // CPU信息上报配置
    private const val CPU_REPORT_RANDOM_MINUTES = 30  // 上报时间随机30分钟
    /**
     * In milliseconds this is 24*60*60*1000 = 86,400,000, which still fits in an Int.
     */
    private const val CPU_FORCE_REPORT_HOURS = 24  // 24小时强制上报一次
    /**
     * The comparison is strictly greater-than, so a reading of exactly 80.0 does not count as
     * high.
     */
    private const val CPU_HIGH_TEMP_THRESHOLD = 80.0f  // CPU高温阈值（80度）
    
    private var isInitialized = false
    private var appContext: Context? = null
    
    // AlarmManager 相关
    private var alarmManager: AlarmManager? = null
    /**
     * Both PendingIntents are kept so cancelAllAlarms can cancel the same tokens that were
     * scheduled.
     */
    private var storagePendingIntent: PendingIntent? = null
    private var cpuPendingIntent: PendingIntent? = null
    
    // 上次CPU上报时间（用于判断是否需要强制上报）
    private var lastCpuReportTime: Long = 0
    
    // 协程作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * 初始化 SystemInfoReportManager
     * @param context 上下文
     */
    fun initialize(context: Context) {
        // A repeated call returns here, so a different context passed later is ignored.
        if (isInitialized) {
            Logger.d(TAG, "SystemInfoReportManager已经初始化")
            return
        }
        
        appContext = context
        // If this cast yields null, the later alarmManager?. calls do nothing.
        alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        
        // 注册 BroadcastReceiver 接收 AlarmManager 触发的定时任务
        registerAlarmReceiver()
        
        // The receiver is registered above before any alarm is scheduled.
        registerAllReportListeners()
        
        // The flag is set only after the receiver and both alarms are set up.
        isInitialized = true
        Logger.d(TAG, "SystemInfoReportManager初始化完成")
    }
    
    /**
     * 注册 BroadcastReceiver 接收 AlarmManager 的定时任务
     */
    private fun registerAlarmReceiver() {
        val filter = IntentFilter().apply {
            addAction(ACTION_CHECK_STORAGE_INFO)
            addAction(ACTION_CHECK_CPU_INFO)
        }
        // The receiver is registered at runtime and only lives while this process runs. From
        // Android 13 on it accepts these actions only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext?.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext?.registerReceiver(alarmReceiver, filter)
        }
        Logger.d(TAG, "注册广播接收器成功")
    }
    
    /**
     * 注销 BroadcastReceiver
     */
    private fun unregisterAlarmReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught here, so calling release twice only logs an error.
        try {
            appContext?.unregisterReceiver(alarmReceiver)
            Logger.d(TAG, "注销广播接收器成功")
        } catch (e: Exception) {
            Logger.e(TAG, "注销广播接收器失败: ${e.message}")
        }
    }
    
    /**
     * 注册所有上报监听器
     */
    private fun registerAllReportListeners() {
        registerStorageInfoListener()
        registerCpuInfoListener()
    }
    
    /**
     * 注册存储信息定时上报监听器
     * 每天22点后0-30分钟随机执行上报逻辑
     */
    fun registerStorageInfoListener() {
        // Without initialize no context is stored, and the method returns without scheduling.
        val context = appContext ?: return
        
        // 计算随机上报时间（每天22:00-22:30）
        val randomMinutes = (0..STORAGE_REPORT_RANDOM_MINUTES).random()
        
        // Example: at 22:40 with randomMinutes 15, 22:15 today has passed, so the first run is
        // 22:15 tomorrow; at 21:00 with 10 it is 22:10 today.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, STORAGE_REPORT_HOUR)
            set(Calendar.MINUTE, randomMinutes)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            
            // 如果今天的时间已经过了，则从明天开始
            if (timeInMillis <= System.currentTimeMillis()) {
                add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        
        val intent = Intent(ACTION_CHECK_STORAGE_INFO)
        // The same action and request code yield the same PendingIntent. FLAG_UPDATE_CURRENT
        // reuses it, and setRepeating replaces the alarm tied to it, so calling this again
        // reschedules instead of adding a second alarm.
        storagePendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // RTC_WAKEUP fires on wall-clock time and wakes the device; from API 19 repeating alarms
        // are inexact, so delivery can drift.
        storagePendingIntent?.let { pendingIntent ->
            // 每天重复
            alarmManager?.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent
            )
            // Integer division truncates, so 90,500 ms logs as 1 minute.
            val minutesUntilExecution = (calendar.timeInMillis - System.currentTimeMillis()) / 1000 / 60
            Logger.d(TAG, "存储信息上报任务已设置，将在${minutesUntilExecution}分钟后首次执行（每天22:${randomMinutes}）")
        } ?: run {
            Logger.e(TAG, "存储信息上报任务设置失败：PendingIntent 创建失败")
        }
    }
    
    /**
     * 注册CPU信息定时上报监听器
     * 每隔1小时检查一次，根据温度或上次上报时间决定是否上报
     */
    fun registerCpuInfoListener() {
        val context = appContext ?: return
        
        // 计算起始时间：当前时间 + 1小时，分钟随机0-30分钟
        val randomMinutes = (0..CPU_REPORT_RANDOM_MINUTES).random()
        
        val calendar = Calendar.getInstance().apply {
            // Adding an hour and then setting the minute gives a first run about 1 to 90 minutes
            // away: at 14:50 with 10 it is 15:10, and at 14:05 with 25 it is 15:25.
            add(Calendar.HOUR_OF_DAY, 1)
            set(Calendar.MINUTE, randomMinutes)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        
        val intent = Intent(ACTION_CHECK_CPU_INFO)
        // Request code 1 and its own action keep this token separate from the storage one.
        cpuPendingIntent = PendingIntent.getBroadcast(
            context,
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        cpuPendingIntent?.let { pendingIntent ->
            // 每隔1小时重复检查
            alarmManager?.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_HOUR,
                pendingIntent
            )
            val minutesUntilExecution = (calendar.timeInMillis - System.currentTimeMillis()) / 1000 / 60
            Logger.d(TAG, "CPU信息上报任务已设置，将在${minutesUntilExecution}分钟后首次执行（每小时${randomMinutes}分）")
        } ?: run {
            Logger.e(TAG, "CPU信息上报任务设置失败：PendingIntent 创建失败")
        }
    }
    
    /**
     * AlarmManager 触发的 BroadcastReceiver
     */
    private val alarmReceiver = object : BroadcastReceiver() {
        // onReceive runs on the main thread, so the work goes to the IO scope. The SupervisorJob
        // keeps one failed report from cancelling the scope. Other actions are ignored.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_CHECK_STORAGE_INFO -> {
                    Logger.d(TAG, "触发存储信息上报定时任务")
                    scope.launch {
                        reportStorageInfo()
                    }
                }
                ACTION_CHECK_CPU_INFO -> {
                    Logger.d(TAG, "触发CPU信息上报定时任务")
                    scope.launch {
                        reportCpuInfo()
                    }
                }
            }
        }
    }
    
    /**
     * 上报存储信息到云端
     */
    private suspend fun reportStorageInfo() {
        try {
            // The storage data is sent under the key "storageInfo".
            val storageInfo = SystemSettingManager.getStorageInfo()
            Logger.d(TAG, "准备上报存储信息: ${storageInfo.size} 项")
            
            // A null webSocketService skips the send without throwing.
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf("storageInfo" to storageInfo)
            )
            
            Logger.d(TAG, "存储信息上报成功")
        } catch (e: Exception) {
            Logger.e(TAG, "上报存储信息失败: ${e.message}")
        }
    }
    
    /**
     * 上报CPU信息到云端
     */
    private suspend fun reportCpuInfo() {
        try {
            val cpuInfo = SystemSettingManager.getSystemCpuInfo()
            val currentTime = System.currentTimeMillis()
            val timeSinceLastReport = currentTime - lastCpuReportTime
            
            // 判断是否需要上报：高温强制上报 或 距离上次上报已超过24小时
            val isHighTemp = cpuInfo.temperature > CPU_HIGH_TEMP_THRESHOLD
            // While lastCpuReportTime is 0, the first check after startup always reports.
            val needForceReport = lastCpuReportTime == 0L || timeSinceLastReport >= (CPU_FORCE_REPORT_HOURS * 60 * 60 * 1000)
            
            // Example: 23 hours after the last report, 82,800,000 ms is below 86,400,000, so at 70
            // degrees the check is skipped; at 85 degrees it reports and restarts the 24-hour
            // count.
            if (!isHighTemp && !needForceReport) {
                // This also truncates: 1.5 hours remaining logs as 1.
                val remainingHours = (CPU_FORCE_REPORT_HOURS * 60 * 60 * 1000 - timeSinceLastReport) / 1000 / 60 / 60
                Logger.d(TAG, "CPU温度正常(${cpuInfo.temperature}度)，距离强制上报还有${remainingHours}小时，跳过上报")
                return
            }
            
            if (isHighTemp) {
                Logger.d(TAG, "CPU温度超过阈值(${cpuInfo.temperature}度 > ${CPU_HIGH_TEMP_THRESHOLD}度)，准备上报")
            } else {
                Logger.d(TAG, "距离上次上报已超过${CPU_FORCE_REPORT_HOURS}小时（${timeSinceLastReport / 1000 / 60 / 60}小时），强制上报")
            }
            
            Logger.d(TAG, "准备上报CPU信息: 温度=${cpuInfo.temperature}度, CPU使用率=${cpuInfo.appCpuUsed}%")
            
            // Only the temperature is sent; the usage value appears only in the log line above.
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf("cpuInfo" to mapOf("temperature" to cpuInfo.temperature))
            )
            
            // 更新上次上报时间
            lastCpuReportTime = System.currentTimeMillis()
            Logger.d(TAG, "CPU信息上报成功（温度: ${cpuInfo.temperature}度）")
        } catch (e: Exception) {
            Logger.e(TAG, "上报CPU信息失败: ${e.message}")
        }
    }
    
    /**
     * 取消所有定时任务
     */
    private fun cancelAllAlarms() {
        // 取消存储信息上报定时任务
        storagePendingIntent?.let { pendingIntent ->
            alarmManager?.cancel(pendingIntent)
            // AlarmManager.cancel removes the scheduled alarm, and PendingIntent.cancel
            // invalidates the token, so a later getBroadcast creates a fresh one.
            pendingIntent.cancel()
        }
        
        // 取消CPU信息上报定时任务
        cpuPendingIntent?.let { pendingIntent ->
            alarmManager?.cancel(pendingIntent)
            pendingIntent.cancel()
        }
        
        // Both fields are nulled, so a later cancelAllAlarms does nothing until the alarms are
        // scheduled again.
        storagePendingIntent = null
        cpuPendingIntent = null
        Logger.d(TAG, "已取消所有定时任务")
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // The alarms are cancelled before the receiver is unregistered. Coroutines already
        // launched in scope are not cancelled here.
        cancelAllAlarms()
        unregisterAlarmReceiver()
        // Resetting the flag lets initialize register everything again.
        isInitialized = false
        Logger.d(TAG, "SystemInfoReportManager已释放")
    }
}
