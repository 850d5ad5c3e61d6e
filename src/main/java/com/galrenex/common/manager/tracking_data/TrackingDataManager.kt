/*
 * Collects device usage statistics into one "merge" payload and posts it to the backend at most
 * once for each app version that OTA checks report. initialize registers a listener for the OTA
 * service, and when it binds a check-completion callback is attached. Each completed check
 * launches a coroutine on a background IO scope that turns the OTA response into a public app
 * version and calls ensureTrackingReported. That method, under a mutex, compares the version with
 * the last one stored in SecureConfigManager, builds the payload from the generate helpers, sends
 * it, and stores the version only on success, so a failed report is retried on the next check.
 */
package com.galrenex.common.manager.tracking_data

import android.content.Context
import android.util.Log
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.manager.screenbackground.THEME_KEY
import com.galrenex.common.manager.tracking_data.api.report_tracking_data.ReportTrackingDataParams
import com.galrenex.common.manager.tracking_data.api.report_tracking_data.ReportTrackingDataRequest
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.utils.FDroidUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.webrtc.CallingRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 埋点上报逻辑
 *
 * 根据后端定的接口生成相关的固定参数
 * 每次 OTA 检测到最新版本时上报一次，上报成功后检查是否需要清空记录缓存
 */
object TrackingDataManager {
    private const val TAG = "TrackingDataManager"
    // 设备 UI 模板 UIID
    private const val UIID_256_TEMPLATE = 256
    private const val UIID_87_TEMPLATE = 87
    private const val UIID_260_TEMPLATE = 260
    private const val UIID_65_TEMPLATE = 65
    private const val UIID_DIY_TEMPLATE = 10001 // 自定义
    private const val UIID_RTSP_TEMPLATE = 10002 // RTSP
    // 已上报的应用最新的版本
    private const val LAST_TRACKING_REPORTED_APP_VERSION = "LAST_TRACKING_REPORTED_APP_VERSION "

    // 桌面布局上报
    private val desktopKeyMap = mapOf(
        THEME_KEY.SCREEN_THEME_DIY to -1,
        THEME_KEY.SCREEN_THEME_WEATHER to 0,
        THEME_KEY.SCREEN_THEME_SYSTEM to 1,
        THEME_KEY.SCREEN_THEME_VERNAL to 2,
        THEME_KEY.SCREEN_THEME_SUMMERY to 3,
        THEME_KEY.SCREEN_THEME_AUTUMNAL to 4,
        THEME_KEY.SCREEN_THEME_WINTRY to 5,
        THEME_KEY.SCREEN_THEME_SEA to 6,
        THEME_KEY.SCREEN_THEME_AURORA to 7
    )

    /**
     * Holds the dispose function that the OTA service returned for the current check-completion
     * callback; it stays null until the first registration succeeds.
     */
    private var checkCompletionCallbackDispose: (() -> Unit)? = null
    /**
     * SupervisorJob keeps one failed report coroutine from cancelling the scope, so later OTA
     * callbacks can still launch; Dispatchers.IO suits the database, config and HTTP work the
     * helpers do.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes ensureTrackingReported so two OTA completions arriving close together cannot both
     * pass the stored-version check; the second waits and then reads the version the first one
     * wrote.
     */
    private val trackingReportMutex = Mutex()
    @Volatile
    private var initialized = false


    fun initialize(context: Context) {
        // Only the first call does setup; the flag is set before the listener is registered, so
        // later calls return at once whatever context they pass.
        if (initialized) return
        initialized = true
        // 初始化本地上报记录
        initTrackingRecord()
        // From here control leaves this object until the OTA service binds and a check completes.
        setupOTAServiceReadyListener(context)
    }

    /**
     * 异步实现所有的固定参数的上报事件
     */
    private suspend fun reportTrackingData(context: Context): Boolean {
        return try {
            // Any exception from gathering data or sending the request, including the one raised
            // by error() below, lands in the catch and becomes false, which leaves the stored
            // version untouched.
            val requestParams = generateTrackingData(context)
            val trackingDataRequest = ReportTrackingDataRequest(context, requestParams)
            // 发送埋点上报请求
            val result = HttpClient.getInstance().execute(trackingDataRequest)
            val response = result.getOrNull()
            val code = response?.code
            // A failed Result gives a null response and so a null code, which is treated like a
            // non-zero server code; for example code 0 passes while null or 1 fails.
            if (code == null || code != 0) {
                // 如果服务端正常响应服务器码都是 0 则认为正常
                error("埋点上报响应失败")
            }

            // Runs only after a confirmed success, so the record is considered for clearing only
            // once its counts have reached the server.
            checkRecordNeedClear(context)
            Logger.d(TAG, "埋点上报响应成功 $result")
            true
        } catch (e: Exception) {
            Logger.e(TAG, "埋点上报 错误: $e")
            false
        }
    }

    /**
     * 保证上报每次应用发布最新版本时，只上报一次埋点
     */
    internal suspend fun ensureTrackingReported(context: Context, latestAppVersion: String) {
        // The early return inside withLock leaves the lambda, but the lock is still released
        // because withLock unlocks in a finally block.
        trackingReportMutex.withLock {
            try {
                val appVersion = SecureConfigManager.getString(LAST_TRACKING_REPORTED_APP_VERSION)
                // Example: stored "1.2.0" and latest "1.2.0" skips the report; latest "1.3.0"
                // reports, and "1.3.0" is written only when the report returns true, so a failed
                // attempt repeats on the next OTA check.
                if (appVersion == latestAppVersion) {
                    Logger.d(TAG, "当前最新版本检测时机已成功上报过埋点，无需重复上报，$appVersion | $latestAppVersion")
                    return
                }
                if (reportTrackingData(context)) {
                    SecureConfigManager.putString(
                        LAST_TRACKING_REPORTED_APP_VERSION,
                        latestAppVersion
                    )
                    Logger.d(TAG, "成功上报埋点，最新版本：$latestAppVersion")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "ensureTrackingReported Failed: ${e.message}", e)
            }
        }
    }

    /**
     * 生成上报数据
     */
    suspend fun generateTrackingData(context: Context): ReportTrackingDataParams {
        // The helpers run one after another in this coroutine; if any of them throws, no payload
        // is built and the caller's catch reports failure.
        val bluetooth = generateBluetoothData(context) // 蓝牙
        val camera = generateCameraData(context) // 接入的设备数量
        val desktop = generateDesktopData() // 桌面布局上报
        val clocks = generateClocksData(context) // 定时器数量
        val screen = generateScreenOffDuration(context) // 息屏时间
        val fDroid = generateFDroid(context) // 安装 FDroid 数据
        val voiceCall = generateVoiceCall(context) // 通话次数
        val customRingtone = generateCustomRingtone(context) // 自定义铃声
        val remoteReboot = generateRemoteReboot(context) // 远程重启次数
        val remoteOta = generateRemoteOTA(context) // APP远程升级次数
        val localWeb = generateLocalWeb() // 局域网的 web
        val localData = ReportTrackingDataParams.LocalData(
            bluetooth = bluetooth,
            camera = camera,
            desktop = desktop,
            clocks = clocks,
            screen = screen,
            fDroid = fDroid,
            voiceCall = voiceCall,
            customRingtone = customRingtone,
            remoteReboot = remoteReboot,
            remoteOTA = remoteOta,
            localWeb = localWeb
        )
        // 非 4 寸屏设备需要往 screen 内塞入横屏字段
        if (isNSPanelPro120Version()) {
            // Only devices that are not 4-inch get the orientation field: model becomes 1 in
            // landscape and 0 otherwise, copy keeps the other screen fields, and a null screen
            // stays null.
            val isLandscape = SystemSettingManager.isLandscapeScreen()
            localData.screen = localData.screen?.copy(
                model = if (isLandscape) 1 else 0
            )
        }
        return ReportTrackingDataParams(
            type = "merge",
            tags = ReportTrackingDataParams.Tags(
                local = localData
            )
        )
    }

    /**
     * 蓝牙是否开启，以及是否有正在连接的外设
     */
    private fun generateBluetoothData(context: Context): ReportTrackingDataParams.Bluetooth {
        val enabled = CkBluetoothManager.enabled.value
        // True whenever a connecting peripheral id is set, false when it is null.
        val ewss = (CkBluetoothManager.connectingPeripheralId.value != null)
        return ReportTrackingDataParams.Bluetooth(enabled, ewss)
    }

    private suspend fun generateCameraData(context: Context): ReportTrackingDataParams.Camera {
        var uiId65TemplateCount = 0
        var uiId87TemplateCount = 0
        var uiId256TemplateCount = 0
        var uiId260TemplateCount = 0
        var uiIdDiyTemplateCount = 0
        var uiIdRtspTemplateCount = 0
        val devices = DeviceRepository.getInstance(context).getAllDevices()
        // 寻找对应的 UIID
        for (device in devices) {
            // The when has no else branch, so devices whose uiId matches none of the template
            // constants are not counted anywhere.
            when (device.uiId) {
                UIID_65_TEMPLATE -> {
                    uiId65TemplateCount++
                }

                UIID_87_TEMPLATE -> {
                    uiId87TemplateCount++
                }

                UIID_256_TEMPLATE -> {
                    uiId256TemplateCount++
                }

                UIID_260_TEMPLATE -> {
                    uiId260TemplateCount++
                }

                UIID_DIY_TEMPLATE -> {
                    uiIdDiyTemplateCount++
                }

                UIID_RTSP_TEMPLATE -> {
                    uiIdRtspTemplateCount++
                }
            }
        }
        // Each field is the number of stored devices with that template; for example three devices
        // with UIID_65_TEMPLATE and one with UIID_DIY_TEMPLATE give ewelinkCamera 3, DIY 1 and 0
        // for the other fields.
        return ReportTrackingDataParams.Camera(
            RTSP = uiIdRtspTemplateCount,
            DIY = uiIdDiyTemplateCount,
            ewelinkCamera = uiId65TemplateCount, // uiid 65
            iotCamera = uiId87TemplateCount // uiid 87
        )
    }

    // 获取上报的编号
    private fun generateDesktopData(): ReportTrackingDataParams.Desktop {
        // The stored theme value may be wrapped in double quotes, so they are stripped before
        // THEME_KEY.fromValue resolves it.
        val desktopKeyValue = SecureConfigManager.getString("SCREEN_THEME_KEY")
        // 去掉存储值中的引号
        val desktopKey = THEME_KEY.fromValue(desktopKeyValue.replace("\"",""))
        // A value that resolves to no key in desktopKeyMap falls back to 0, the same number the
        // weather theme maps to.
        val desktop = desktopKeyMap[desktopKey] ?: 0
        return ReportTrackingDataParams.Desktop(desktop)
    }

    private suspend fun generateClocksData(context: Context): ReportTrackingDataParams.Clocks {
        // quantity is the size of the full alarm list returned by AlarmManager, with no filtering
        // applied.
        val clocks = AlarmManager.getInstance(context).getAllAlarms()
        val bellDistributionObject = getBellDistributionObject(clocks)

        return ReportTrackingDataParams.Clocks(
            alarmClock = ReportTrackingDataParams.AlarmClock(
                quantity = clocks.size,
               bell = bellDistributionObject
            )
        )
    }

    private fun generateScreenOffDuration(context: Context): ReportTrackingDataParams.Screen {
        val currentLocalScreen = SystemSettingManager.getLocalDisplayInfo()
        // Both values are passed through as stored; the orientation model is added later in
        // generateTrackingData for devices that are not 4-inch.
        val autoLockTime = currentLocalScreen.autoLockTime // 息屏时间
        val isScreenProtectionOn = currentLocalScreen.useScreenProtection // 屏保是否开启

        return ReportTrackingDataParams.Screen(
            screenOnDuration = ReportTrackingDataParams.ScreenOnDuration(
                times = autoLockTime
            ),
            screensaver = isScreenProtectionOn
        )
    }


    /**
     * 生成 定时器的 铃声数量上报
     */
    private fun getBellDistributionObject(clockArr: List<AlarmEntity>): Map<String, Int> {
        // Counts alarms per ringtone index, with each key shifted up by one.
        val bellDistribution = mutableMapOf<String, Int>()

        clockArr.forEach { clock ->
            val ringtone = clock.ringtone // 获取闹钟的铃声值
            // Example: ringtones 0, 0 and 2 give {"d1": 2, "d3": 1}, and a ringtone that no alarm
            // uses gets no key at all.
            val key = "d${ringtone+1}" // 构建键名，格式为 "d{ringtone+1}"
            bellDistribution[key] = bellDistribution.getOrDefault(key, 0) + 1 // 增加计数
        }

        return bellDistribution
    }


    /**
     * 获取 FDroid 应用的名称
     */
    private suspend fun generateFDroid(context: Context): ReportTrackingDataParams.FDroid {
        // Each package is turned into its user-visible label through PackageManager, so the report
        // holds display names rather than package ids, and two apps with the same label appear
        // twice.
        val packages = FDroidUtils.getPackagesFromFDroid(context)
        val packageNames = packages.map {
            val packageManager = context.packageManager
            packageManager.getApplicationLabel(it.applicationInfo).toString()
        }
        return ReportTrackingDataParams.FDroid(packageNames)
    }

    /**
     * 获取近7天内成功的通话记录次数
     */
    private suspend fun generateVoiceCall(context: Context): ReportTrackingDataParams.VoiceCall {
        // Seven days are 604,800,000 ms, which still fits in an Int before the conversion to Long.
        val oneWeekLongTime = (7 * 24 * 60 * 60 * 1000).toLong()
        // 获取 7 天前的时间戳
        val oneWeekAgoTimeStamp = System.currentTimeMillis() - oneWeekLongTime
        // 获取过去一周的通话记录
        val callRecords = CallingRecorder.getRecentRecordsByDeviceId(context, "", oneWeekAgoTimeStamp)
        // Only records whose type is exactly "CallingSuccess" count; records of any other type
        // within the window are dropped.
        val successCalls = callRecords.filter { it.type == "CallingSuccess" }
        Log.d(TAG, "当前通话记录 $successCalls")
        return ReportTrackingDataParams.VoiceCall(successCalls.size)
    }

    /**
     * 远程重启次数，记录为空时按 0 处理
     */
    private fun generateRemoteReboot(context: Context): ReportTrackingDataParams.RemoteReboot {
        // The count comes from the reboot record held in trackingRecord, and a missing record is
        // reported as 0.
        return ReportTrackingDataParams.RemoteReboot(
            appRebootEvents = trackingRecord.rebootRecord?.count ?: 0
        )
    }

    // 自定义铃声
    private fun generateCustomRingtone(context: Context): ReportTrackingDataParams.CustomRingtone {
        // Reports only the number of custom ringtones, not their names.
        val allCustomRingtones = RingtoneV2Repository.getCustomRingtoneList()
        return ReportTrackingDataParams.CustomRingtone(allCustomRingtones.size)
    }

    // APP 远程升级
    private fun generateRemoteOTA(context: Context): ReportTrackingDataParams.RemoteOTA {
        // Works like the remote reboot count, taking it from the upgrade record and reporting 0
        // when that record is null.
        return ReportTrackingDataParams.RemoteOTA(
            appUpgradeEvents = trackingRecord.appUpgrade?.count ?: 0
        )
    }


    private fun generateLocalWeb(): ReportTrackingDataParams.LocalWeb {
        // Reads the flag stored under "HAS_USED_LOCAL_WEB" in SecureConfigManager.
        val hasUsedLocalWeb = SecureConfigManager.getBoolean("HAS_USED_LOCAL_WEB")
        return ReportTrackingDataParams.LocalWeb(
            hasUsedLocalWeb = hasUsedLocalWeb
        )
    }

    private fun isNSPanelPro120Version(): Boolean {
        // Any device that is not a 4-inch screen counts as this version, which decides whether the
        // screen orientation field is sent.
        return !VersionUtils.is4InchScreen()
    }

    /**
     * 设置检查完成回调 ota 服务触发到
     */
    internal fun setupCheckCompletionCallback(context: Context) {
        Logger.d(TAG, "开始监听 OTA 检测完成事件")
        try {
            // Without a bound OTA service this throws, the error is logged below and no callback
            // is registered; the next onBound call tries again.
            val otaService = ServiceManager.otaService ?: error("找不到 OtaService")
            // 清除之前的回调
            checkCompletionCallbackDispose?.invoke()
            // 设置新的回调
            checkCompletionCallbackDispose = otaService.setupCheckCompletionCallback { response ->
                scope.launch {
                    try {
                        val commonUiDelegate = CommonUIDelegateManager.getDelegate()
                        // checkNotNull throws IllegalStateException with the given message, which
                        // is caught below, so a null response or an uninitialized delegate skips
                        // the report for this check only.
                        checkNotNull(response) { "OTA 检测响应异常" }
                        checkNotNull(commonUiDelegate) { "未初始化 Common UI 代理" }
                        val appVersion = commonUiDelegate.getAboutAppPublicVersion(response)
                        // 按当前最新版本上报
                        ensureTrackingReported(context, appVersion)
                    } catch (e: Exception) {
                        Logger.e(TAG, "OTA 检测监听处理异常 ${e.message}", e)
                    }
                }
            }

        } catch (e: Exception) {
            // Only setup failures are logged here; errors inside the launched coroutine are
            // handled by its own catch.
            Logger.e(TAG, "setupCheckCompletionCallback Failed: $e")
        }
    }

    /**
     * 设置 OTA 服务就绪监听
     */
    private fun setupOTAServiceReadyListener(context: Context) {
        // 监听 OTA 服务就绪事件
        ServiceManager.registerServiceBindStateListener(
            ServiceType.OtaService,
            object : ServiceBindStateListener {
                // Each bind event reattaches the completion callback through
                // setupCheckCompletionCallback.
                override fun onBound() {
                    // 当 OTA 服务就绪时设置检测完成回调
                    setupCheckCompletionCallback(context)
                }
            }
        )
    }
}
