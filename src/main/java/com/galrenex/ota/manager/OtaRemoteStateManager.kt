/*
 * Keeps the device's OTA lifecycle as one of four states, saves it in secure config and reports it
 * to the cloud over the WebSocket service. Callers drive changes through the onX hooks, which all
 * go through setState; it saves the state right away and starts a report on a background scope. A
 * report counts as sent only when the device is initialised, the socket is connected and the
 * reply's error field is 0, and only then is lastState updated. A connect listener, registered
 * from init, sends currentState again whenever it differs from lastState, so failed reports are
 * retried on the next connection.
 */
package com.galrenex.ota.manager

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * OTA远程状态管理器
 * 负责管理和上报OTA状态到远程服务器
 */
class OtaRemoteStateManager private constructor(context: Context) {
    
    companion object {
        private const val TAG = "OtaRemoteStateManager"
        
        @Volatile
        private var INSTANCE: OtaRemoteStateManager? = null
        
        /**
         * The first call creates the instance from the application context, and later calls return
         * that same instance whatever context they pass.
         */
        fun getInstance(context: Context): OtaRemoteStateManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: OtaRemoteStateManager(context.applicationContext).also { INSTANCE = it }
            }
        }
        
        /**
         * Returns null until getInstance(context) has run once.
         */
        fun getInstance(): OtaRemoteStateManager? = INSTANCE
    }
    
    // OTA远程状态枚举
    enum class OtaRemoteState {
        IDLE,           // 空闲
        READY,          // 下载完成
        DOWNLOADING,    // 下载中
        UPGRADING       // 升级中
    }
    
    /**
     * With SupervisorJob, a failing report coroutine does not cancel the scope or other launched
     * reports.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    
    /**
     * Read from storage during construction, so the state survives a reboot. The setter is
     * private, so only setState changes it.
     */
    @Volatile
    var currentState: OtaRemoteState = loadState()
        private set
    
    /**
     * Null after every process start, because it is never saved. It is compared with currentState
     * both to skip updates and to decide whether to report again on connect.
     */
    private var lastState: OtaRemoteState? = null  // 上一次上报成功的状态
    
    init {
        Logger.d(TAG, "OTA远程状态管理器初始化，当前状态: $currentState")
        // Runs in the background, so init returns before the WebSocket service is ready.
        scope.launch {
            listenerWSStatusAndReport()
        }
    }
    
    /**
     * 开始下载 -> DOWNLOADING
     */
    fun onDownloadStarted() {
        Logger.i(TAG, "开始下载")
        setState(OtaRemoteState.DOWNLOADING)
    }
    
    /**
     * 下载完成 -> READY
     */
    fun onDownloadCompleted() {
        Logger.i(TAG, "下载完成，状态切换为READY")
        setState(OtaRemoteState.READY)
    }
    
    /**
     * 开始执行安装（任何包）-> UPGRADING
     */
    fun onUpgradeStarted() {
        Logger.i(TAG, "开始升级")
        setState(OtaRemoteState.UPGRADING)
    }
    
    /**
     * 安装完成（无论哪一步）
     * 成功 -> IDLE，失败 -> READY
     */
    fun onUpgradeCompleted(success: Boolean) {
        Logger.i(TAG, "升级完成，success: $success")
        if (success) {
            setState(OtaRemoteState.IDLE)
            ServiceManager.otaService?.resetOtaCheckedInfo()
            ServiceManager.webSocketService?.reportNSPanelProFirmwareVersion()
        }else{
            setState(OtaRemoteState.READY)
        }
    }

    /**
     * Gives the same result as a failed upgrade: the state goes back to READY.
     */
    fun onNewerVersionAvailable() {
        Logger.i(TAG, "检查到有更新版本，当前下载的版本不是最新")
        setState(OtaRemoteState.READY)
    }
    
    /**
     * 重启后恢复状态（只负责恢复状态，不影响安装流程）
     */
    fun restoreStateAfterReboot() {
        Logger.d(TAG, "重启后恢复OTA状态，当前状态: $currentState")
        
        // 检查是否还有APK需要安装
        val needInstall = SecureConfigManager.getBoolean(ConfigConstants.OTA_INSTALL_APK_FLAG, false)
        // Returns without changing anything, so the state loaded from storage is kept.
        if (needInstall) {
            Logger.d(TAG, "检测到还有APK需要安装，保持UPGRADING状态")
            return
        }
        
        // 只负责设置状态，不重置升级状态
        when {
            // The order of checks matters. For example, if one task is Downloaded and one is
            // Downloading, isOTAReady is false and isOTADownloading is true, so the state becomes
            // DOWNLOADING. If no task is Downloaded or Downloading, the else branch applies.
            isOTAReady() -> {
                Logger.d(TAG, "升级未完成，仍有待安装的包，切换为READY状态")
                setState(OtaRemoteState.READY)
            }
            isOTADownloading() -> {
                Logger.d(TAG, "存在正在下载的任务，切换为DOWNLOADING状态")
                setState(OtaRemoteState.DOWNLOADING)
            }
            else -> {
                // After a reboot lastState is null, so setState(IDLE) would not skip and would
                // send IDLE again. This check avoids that extra report.
                if (currentState != OtaRemoteState.IDLE) {
                    Logger.i(TAG, "没有待安装 / 下载的包，恢复为IDLE状态")
                    setState(OtaRemoteState.IDLE)
                }
            }
        }
    }
    
    /**
     * 设置状态
     */
    private fun setState(state: OtaRemoteState) {
        // 如果状态没变化，则跳过
        if (lastState == state && currentState == state) {
            Logger.d(TAG, "状态未变化，跳过更新: $state")
            return
        }
        
        // Skipping needs both fields to match. For example, if currentState is READY but lastState
        // is DOWNLOADING because a report failed, calling setState(READY) again saves and reports.
        currentState = state
        saveState(state)
        Logger.i(TAG, "状态变更: $lastState -> $state")
        
        // The caller does not wait for the report. Two quick changes start separate coroutines on
        // Dispatchers.Default.
        scope.launch {
            reportStateToApp(state)
        }
    }
    
    /**
     * 上报状态到app
     */
    private suspend fun reportStateToApp(state: OtaRemoteState) {
        // In this case the state has only been saved. The connect listener sends it later.
        if (!canReportToApp()) {
            Logger.d(TAG, "无法上报状态，状态已保存到本地: $state")
            return
        }
        
        try {
            // The state is sent in lower case, e.g. DOWNLOADING becomes "downloading".
            val attributes = mapOf("otaState" to state.name.lowercase())

            
            val result = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                attributes
            )
            // If the service is missing, result is null, and null != 0 is true, so error() throws
            // IllegalStateException. The catch below handles it and lastState stays unchanged.
            if (result?.getInt("error") != 0) {
                error("OTA状态上报失败，res=$result")
            }
            // Records currentState at completion time. This equals state unless another change
            // happened during the report.
            lastState = currentState
            
            // 同步更新本地设备参数
            DeviceInfoRepository.setDeviceInfoParam("otaState", state.name.lowercase())
            
            Logger.i(TAG, "OTA状态上报成功: $state")
        } catch (e: Exception) {
            // lastState is left unchanged, so the next socket connection tries the report again.
            Logger.e(TAG, "OTA状态上报失败: ${e.message}")
            // 不抛出异常，确保主流程继续
        }
    }
    
    /**
     * 检查是否可以上报到app
     */
    private fun canReportToApp(): Boolean {
        // 检查设备是否初始化
        val deviceInitialized = SecureConfigManager.getBoolean(ConfigConstants.INIT_DEVICE_SYSTEM_PARAMS, false)
        if (!deviceInitialized) {
            Logger.d(TAG, "设备未初始化，不上报OTA状态")
            return false
        }
        
        // 检查WebSocket连接
        val wsService = ServiceManager.webSocketService
        // A missing service counts as not connected.
        if (wsService?.isConnected() != true) {
            Logger.d(TAG, "WebSocket未连接，不上报OTA状态")
            return false
        }

        return true
    }
    
    /**
     * 检查是否所有下载任务都已下载完成
     */
    fun isOTAReady(): Boolean {
        // True only for a non-empty task list in which every task is Downloaded. For example, two
        // Downloaded and one Downloading give false. A missing service, an empty list or an
        // exception also give false.
        return try {
            val allTasks = ServiceManager.otaService?.getAllDownloadTask()
            
            if (allTasks == null) {
              return false
            }
            
            if (allTasks.isEmpty()) {
                Logger.d(TAG, "没有下载任务")
                return false
            }
            
            // 检查是否还有未下载完成的任务
            allTasks.all { task ->
                task.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded
            }
        } catch (e: Exception) {
            Logger.e(TAG, "检查下载任务失败: ${e.message}")
            false
        }
    }
    
    /**
     * 检查是否存在正在下载的任务
     */
    fun isOTADownloading(): Boolean {
        // True if at least one task is Downloading. A missing service, an empty list or an
        // exception give false.
        return try {
            val allTasks = ServiceManager.otaService?.getAllDownloadTask()
            if (allTasks == null) return false
            
            if (allTasks.isEmpty()) {
                Logger.d(TAG, "没有下载任务")
                return false
            }
            
            // 检查是否还有任务正在下载
            allTasks.any { task ->
                task.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloading
            }
        } catch (e: Exception) {
            Logger.e(TAG, "检查正在下载状态失败: ${e.message}")
            false
        }
    }
    
    /**
     * 保存状态到持久化存储
     */
    private fun saveState(state: OtaRemoteState) {
        // Stored under the enum name, such as "READY", which loadState parses back with valueOf.
        com.galrenex.common.setting_config.SecureConfigManager.putString(ConfigConstants.OTA_REMOTE_STATE, state.name)
        Logger.d(TAG, "状态已保存: $state")
    }
    
    /**
     * 从持久化存储加载状态
     */
    private fun loadState(): OtaRemoteState {
        // If nothing is stored, the default is the name IDLE. An unknown name or a null value
        // throws, and the catch turns that into IDLE.
        val saved = com.galrenex.common.setting_config.SecureConfigManager.getString(ConfigConstants.OTA_REMOTE_STATE, OtaRemoteState.IDLE.name)
        return try {
            OtaRemoteState.valueOf(saved!!)
        } catch (e: Exception) {
            Logger.w(TAG, "加载状态失败，使用默认值IDLE: ${e.message}")
            OtaRemoteState.IDLE
        }
    }

  /**
   * 长连接服务就绪后挂载连接状态监听，建连时补报未成功上报的 otaState
   */
  suspend fun listenerWSStatusAndReport() {
    // Suspends until the WebSocket service is ready, then registers the listener once.
    ServiceManager.runWhenServiceReady<IWebSocketService, Unit>(ServiceType.WebSocketService) {
      Logger.d(TAG, "挂载长连接监听，在长连接建连时，将未成功上报的 otaState 上报云端")
      val result = ServiceManager.webSocketService?.registerConnectStatusListener(
        ConnectStatusCallback({
          Logger.d(
            TAG,
            "长连接建连，判断是否需要上报 otaState: currentState=$currentState | lastState=$lastState"
          )
          // Because lastState starts as null, the first connection after a process start always
          // reports.
          if (lastState != currentState) {
            reportStateToApp(currentState)
          }
        })
      )
      // The registration result is only logged and is not acted on.
      Logger.d(TAG, "长连接服务绑定监听结果：$result")
    }
  }
}
