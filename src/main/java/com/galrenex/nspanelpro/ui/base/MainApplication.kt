/*
 * Sets up process-wide state when the app starts and reacts to the app moving between foreground
 * and background. attachBaseContext wraps the base context and starts crash capture in every
 * process before onCreate runs. onCreate stops at once if the license list is empty; otherwise it
 * records screen size, stores the shared context and initializes shared managers.
 * Main-process-only work follows: localization, the foreground listener and several monitors. The
 * companion object holds state shared across the app, such as the context, the background flag and
 * the Crowdin listener set.
 */
package com.galrenex.nspanelpro.ui.base

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.provider.Settings
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.back_btn_service.BackButtonServiceManager
import com.galrenex.common.manager.crash.XCrashManager
import com.galrenex.common.manager.lifecycle.AppForegroundActionManager
import com.galrenex.common.manager.system_info.SystemInfoReportManager
import com.galrenex.common.ota.OtaNotificationSenderManager
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.common.utils.ProcessUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.manager.OtaNotificationSender
import com.galrenex.nspanelpro.manager.PerformanceMonitor
import com.galrenex.nspanelpro.manager.SystemKeyEventListener
import com.galrenex.nspanelpro.service.accessibility.BackButtonService
import com.galrenex.nspanelpro.service.starter.ServiceStarter
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.common.RouteTracker
import com.galrenex.nspanelpro.ui.common.ScreenBackgroundManager
import com.galrenex.nspanelpro.ui.common.WindowManagerLoading
import com.galrenex.nspanelpro.ui.manager.LauncherForegroundDetector
import com.galrenex.nspanelpro.utils.DisplayFixUtil
import com.galrenex.nspanelpro.utils.OldDataCover
import com.lorrorex.platform.Crowdin
import com.lorrorex.platform.CrowdinConfig
import com.lorrorex.platform.LoadingStateListener
import com.veltaFen.BuildConfig

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainApplication : Application() {
    companion object {
        //用于启动全部服务
        const val ACTION_BIND_ALL_SERVICE = "ACTION_BIND_ALL_SERVICE"
        var hasJumpSetAppLaunched = false
        const val TAG = "MainApplication"
        /**
         * Assigned in onCreate only after the license check passes. If the license list is empty
         * it is never set, and any read throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        var skipSplashOnce = false

        // Crowdin 状态监听器集合
        private val crowdinStateListeners = mutableSetOf<CrowdinLoadingStateListener>()

        fun addListener(listener: CrowdinLoadingStateListener) {
            // Adding a listener that is already registered does nothing, so it is still notified
            // once.
            crowdinStateListeners.add(listener)
        }

        fun removeListener(listener: CrowdinLoadingStateListener) {
            crowdinStateListeners.remove(listener)
        }

        /**
         * Starts as true, so the first foreground callback counts as a background-to-foreground
         * change and runs AppForegroundActionManager.consume.
         */
        var isAppInBackground: Boolean = true
    }

    override fun attachBaseContext(base: Context) {
        // DisplayFixUtil wraps first and Crowdin wraps the result, so Crowdin resources are built
        // on the fixed display context.
        super.attachBaseContext(Crowdin.wrapContext(DisplayFixUtil.createFixedContext(base)))
        // 初始化 XCrash
        XCrashManager.getInstance(this).init()
    }

    interface CrowdinLoadingStateListener {
        fun onDataChanged()
        fun onFailure(msg: String)
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Application 启动了")
        // An empty license list skips everything below, including setting context and registering
        // the service-start receiver.
        if (StaticDataManager.getLicense().size == 0) {
            return;
        }
        //判定是否是 4inch
        setScreenSizeInInches(this)
        context = applicationContext
        // Called for every process, but the method itself only writes the setting in the main
        // process.
        applyBootSafeScreenTimeout(context)
        GlobalNotifyManager.init(applicationContext as Application)
        GlobalNotifyManager.resetLaunchState()
        ScreenBackgroundManager.init(applicationContext as Application)
        GlobalToasty.getInstance(context).setDefaultConfig()
        RouteTracker.init(applicationContext as Application)
        // Registered in every process that passes the license check, not only the main one.
        registerAllServiceStartListener()
        // The back-button check runs on an IO thread, and onCreate does not wait for it to finish.
        CoroutineScope(Dispatchers.IO).launch {
            //检查返回服务
            BackButtonService.checkBacKButtonService(applicationContext)
        }
        //日志初始化
        Logger.init(applicationContext)
        Logger.i(TAG, "初始化日志管理工具完成")
        //初始化全局数据管理器
        StaticDataManager.initialize(applicationContext)
        Logger.i(TAG, "初始化静态数据完成")
        //全局私有数据存储
        SecureConfigManager.initialize(applicationContext)
        Logger.i(TAG, "初始化SecureConfigManager完成")
        // 是UI 进程
        Logger.i(TAG, "当前进程 ${ProcessUtils.getCurrentProcessName(applicationContext)}")
        // Everything in this block runs only in the main process. Other processes get just the
        // shared setup above.
        if (ProcessUtils.isMainProcess(applicationContext)) {
            Logger.i(TAG, "APP 启动成功")
            // 初始化 Crowdin
            initCrowdin()
            //监听 前后台切换，要做一些 无障碍的逻辑
            initAppForegroundListener()
            Logger.i(TAG, "初始化前后台切换监听完成")
            //初始化系统相关设置，
            SystemSettingManager.initialize(applicationContext)
            Logger.i(TAG, "初始化系统设置管理类完成，比如光照传感器监听处理")

            WindowManagerLoading.init(applicationContext)
            // 注册OTA通知发送器
            OtaNotificationSenderManager.sender = OtaNotificationSender
            Logger.i(TAG, "注册OTA通知发送器完成")
            // 开启性能监控
            PerformanceMonitor.startMonitoring(applicationContext)
            //系统信息上报管理类
            SystemInfoReportManager.initialize(applicationContext)
            //处理老数据的显示，
            runBlocking {
                OldDataCover.getInstance(applicationContext).dealLanguage()
            }
            // 注册系统Key事件监听器
            SystemKeyEventListener.init(applicationContext)
        }
    }

    private fun initAppForegroundListener() {
        registerActivityLifecycleCallbacks(
            LauncherForegroundDetector { isAppForeground ->
                val isBeforeAppInBackground = isAppInBackground
                Logger.d(
                    TAG, "LauncherForegroundDetector 用户 ${if (isAppForeground) "返回" else "离开"} Launcher App " +
                            "返回无障碍服务是否运行${BackButtonServiceManager.isServiceRunning}" +
                            "   SystemSettingManager.isInDream=${SystemSettingManager.inDream}" +
                            "当前是否是重启：${BackButtonServiceManager.isAppReboot}" +
                            "  是否亮屏：${SystemSettingManager.isBrightScreen().value}"
                )
                //当前软件前后台的标志位
                SecureConfigManager.putBoolean("WAS_APP_IN_BACKGROUND", !isAppForeground)

                isAppInBackground = !isAppForeground
                if (isAppForeground.not()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        // 离开 Launcher：无障碍服务未运行、非重启且不在 dream 中时启动无障碍服务
                        if (
                            BackButtonServiceManager.isServiceRunning.not()
                            && BackButtonServiceManager.isAppReboot.not()
                            && SystemSettingManager.inDream.not()
                        ) {
                            //不在dream中
                                BackButtonService.startBackButtonService(context)
                        }
                    }
                } else {
                    // 回到 Launcher：刷新息屏时间，并关闭正在运行的无障碍服务
                    CoroutineScope(Dispatchers.IO).launch {
                        SystemSettingManager.refreshScreenBlackLightTimeout()

                        if (BackButtonServiceManager.isServiceRunning) {
                            // These root shell commands empty the enabled accessibility services
                            // list and set accessibility_enabled to 0. That turns off every
                            // accessibility service, not only the back-button one.
                            CommandUtils.execRootCommand(
                                """
                        settings put secure enabled_accessibility_services ""
                        settings put secure accessibility_enabled 0
                       """
                            )
                        }
                    }
                }

                // Fires only on a real change. With previous background true and foreground true,
                // the queued actions run. A repeated foreground callback sees false first and
                // skips them.
                if (isBeforeAppInBackground && isAppForeground) {
                    Logger.d(TAG, "回到前台，开始消费前台待办任务")
                    AppForegroundActionManager.consume()
                }
            }
        )
    }

    /**
     * Writes the screen-off timeout only when the WRITE_SETTINGS grant is present and this is the
     * main process. The process name is read from this Application, while the settings use the
     * passed context. Any exception is logged, not thrown.
     */
    fun applyBootSafeScreenTimeout(context: Context) {
        try {
            val currentProcessName = ProcessUtils.getCurrentProcessName(this)
            val isMainProcess = ProcessUtils.isMainProcess(applicationContext)
            Log.d(TAG, "Application 启动了, 当前进程 $currentProcessName  isMain=$isMainProcess")
            if (Settings.System.canWrite(context) && isMainProcess) {
                // If the setting is missing, the default -1 is returned. It differs from the
                // target, so the value is then written.
                val currentTimeout = Settings.System.getInt(
                    context.contentResolver,
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    -1
                )
                if (currentTimeout != 8081000) {
                    Settings.System.putInt(
                        context.contentResolver,
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        8081000
                    )
                }
                // Logged whenever the outer check passes, even when the value already matched and
                // nothing was written.
                Logger.i(TAG, "applyBootSafeScreenTimeout  timeout:8081000 ms")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "修改 SCREEN_OFF_TIMEOUT 出错: ${e.message}")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d(TAG, "newConfig: ${newConfig}")
        super.onConfigurationChanged(newConfig)
        // Runs after super on every configuration change, so the display correction is applied
        // again each time.
        DisplayFixUtil.fixDisplay(this)
        if (ProcessUtils.isMainProcess(applicationContext)) {
            // Crowdin is initialized only in the main process, so it is only told about
            // configuration changes there.
            Crowdin.onConfigurationChanged()
        }
    }

    /**
     * 触发 Crowdin 状态回调
     */
    fun forceTriggerCrowdinOnDataChanged() {
        // 反向调用， 让最后注册的监听器优先回调
        crowdinStateListeners.reversed().forEach { it.onDataChanged() }
    }

    /**
     * Pulls translations twice: once right after init, and again the first time the WebSocket
     * connects after the service is bound. After that second pull, both listeners are removed.
     */
    fun initCrowdin() {
        try {
            Logger.d(TAG, "initCrowdin start")
            val loadingStateListener = object : LoadingStateListener {
                override fun onDataChanged() {
                    Log.d(TAG, "crowdin LoadingStateListener onDataChanged")
                }

                override fun onFailure(throwable: Throwable) {
                    Logger.e(TAG, "crowdin LoadingStateListener error: $throwable")
                }
            }
            val crowdinConfig = CrowdinConfig.Builder()
                .withDistributionHash(BuildConfig.DISTRIBUTION_HASH)
                .withUpdateInterval(4320L)
                .build()
            // Init must come before the launches below, because forceUpdate relies on the
            // configured instance.
            Crowdin.init(applicationContext, crowdinConfig, loadingStateListener)
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                Logger.d(TAG, "异步拉取 crowdin 最新")
                Crowdin.forceUpdate(applicationContext) {
                    Logger.d(TAG, "crowdin 拉取完成")
                }
            }
            //长连接建立后再拉取一次 crowdin，完成后取消监听
            lateinit var listener: ServiceBindStateListener
            var disposer: (() -> Unit)? = null
            listener = object : ServiceBindStateListener {
                override fun onBound() {
                    // If webSocketService is null, the safe call leaves disposer null and no
                    // second pull is scheduled from this bind event.
                    disposer = ServiceManager.webSocketService
                        ?.registerConnectStatusListener(ConnectStatusCallback(connected = {
                            scope.launch {
                                Logger.d(TAG, "长连接后异步拉取 crowdin 最新")
                                Crowdin.forceUpdate(applicationContext) {
                                    Logger.d(TAG, "crowdin 拉取完成")
                                    // Cleans up in the completion callback, so the post-connect
                                    // pull happens at most once per registration.
                                    disposer?.invoke()
                                    ServiceManager.unregisterServiceBindStateListener(
                                        ServiceType.WebSocketService,
                                        listener
                                    )
                                    Log.d(TAG, "crowdin 取消监听");
                                }
                            }
                        }))
                }

                override fun onUnbound() {
                    // On unbind, both listeners are removed without pulling, so no later connect
                    // event triggers an update.
                    disposer?.invoke()
                    ServiceManager.unregisterServiceBindStateListener(
                        ServiceType.WebSocketService,
                        listener
                    )
                }

            }
            ServiceManager.registerServiceBindStateListener(
                ServiceType.WebSocketService,
                listener
            )

            Logger.d(TAG, "initCrowdin finish")
        } catch (e: Exception) {
            Log.e(TAG, "initCrowdin error: ${e.message}");
        }
    }

    /**
     * 判定 是否是 4英寸的屏幕
     */
    private fun setScreenSizeInInches(context: Context) {
        val displayMetrics = context.resources.displayMetrics
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        val densityDpi = displayMetrics.densityDpi.toDouble()

        val widthInches = widthPixels / densityDpi
        val heightInches = heightPixels / densityDpi
        val diagonalInches = kotlin.math.sqrt(
            (widthInches * widthInches + heightInches * heightInches)
        )
        // roundToInt maps diagonals from 3.5 up to just under 4.5 to 4. A 720x720 panel at 160 dpi
        // gives about 6.36, so the flag is false.
        val sizeInt = if (diagonalInches.roundToInt() == 4) {
            true
        } else {
            false
        }
        VersionUtils.setInch(sizeInt)
        Log.d(TAG, "is4InchScreen ${VersionUtils.is4InchScreen()}")
    }

    /**
     * 监听 ACTION_BIND_ALL_SERVICE 广播，启动全部服务
     */
    private fun registerAllServiceStartListener() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // LocalBroadcastManager delivers only broadcasts sent inside this process. Each
        // ACTION_BIND_ALL_SERVICE broadcast starts all services with this Application, and the
        // intent contents are ignored.
        localBroadcastManager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                ServiceStarter.startAllService(this@MainApplication)
            }
        }, IntentFilter(ACTION_BIND_ALL_SERVICE))
    }
}
