/*
 * Runs the device's over-the-air update service and exposes it through IOtaService and a local
 * binder. On creation it builds the repository, installer, download manager, checker and check
 * trigger, then wires their callbacks together. Startup waits for download tasks to be restored
 * before it enables automatic checks or resumes a pending APK install. Installs are guarded by an
 * atomic upgrading flag and run under the download manager's task mutex: CUBE first, then ROM or
 * APK, from files named by type and version. While downloads run, package info is pushed over the
 * WebSocket service.
 */
package com.galrenex.ota.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.LifecycleService
import com.galrenex.common.log.Logger
import com.galrenex.common.model.OtaInstallException
import com.galrenex.common.model.OtaInstallExceptionCode
import com.galrenex.common.ota.DownloadCompletionListener
import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.ota.IUpgradeListener
import com.galrenex.common.ota.OtaInstallExecutor
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.ota.PackageType
import com.galrenex.common.ota.PanelUpgradeResult
import com.galrenex.common.ota.PendingInstall
import com.galrenex.common.ota.RemoteInstallUiListener
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.ota.data.download.OtaDownloadManager
import com.galrenex.ota.data.repository.OtaRepository
import com.galrenex.ota.manager.OtaRemoteStateManager
import com.google.gson.JsonObject
import java.io.File
import kotlin.jvm.internal.Ref
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * The lateinit collaborators are assigned only in onCreate, so every override that touches them
 * assumes onCreate has already run.
 */
class OtaService : LifecycleService(), IOtaService {

    companion object {
        private const val TAG = "OtaService"
    }

    // 服务作用域
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Copy-on-write, so a listener added or removed through setupUpgradeStartedCallback during an
     * install's forEach does not disturb that iteration.
     */
    private val upgradeListeners = CopyOnWriteArrayList<IUpgradeListener>()

    /**
     * Only the most recently registered listener is kept, and requestPanelUpgrade reads it once
     * into a local.
     */
    @Volatile
    private var remoteInstallListener: RemoteInstallUiListener? = null

    // 协调者组件
    private lateinit var checkTrigger: OtaCheckTrigger
    private lateinit var downloadManager: OtaDownloadManager
    private lateinit var otaChecker: OtaChecker
    private lateinit var otaInstaller: OtaInstaller
    private lateinit var otaRepository: OtaRepository

    internal lateinit var otaRemoteStateManager: OtaRemoteStateManager

    /**
     * Holds the single progress-report coroutine: start cancels any previous job before replacing
     * it, and stop cancels and clears it.
     */
    private var otaDownloadProgressSyncJob: Job? = null

    /**
     * Read and set only by initializeService, which makes a second call a no-op.
     */
    private var isServiceInitialized = false

    /**
     * Claimed by compareAndSet at the start of installLatestOta and released by finishInstall or
     * the not-downloaded early exit, so a second concurrent request gets a Duplicate failure.
     */
    private val _isUpgrading = AtomicBoolean(false)
    override fun isUpgrading(): Boolean = _isUpgrading.get()

    /**
     * Delegates to the download manager, so it must not be called before onCreate has assigned it.
     */
    override fun isRestoreCompleted(): Boolean = downloadManager.isRestoreCompleted()

    init {
        Log.i(TAG, "OTA服务初始化")
    }

    /**
     * 服务创建
     */
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "OTA服务创建")
        // Each component is built after what it depends on: installer, download manager and
        // checker all take the repository, the checker takes the download manager, and the trigger
        // takes both.
        otaRepository = OtaRepository(this)
        otaInstaller = OtaInstaller(this, otaRepository)
        downloadManager = OtaDownloadManager(this, otaRepository)
        otaChecker = OtaChecker(this, downloadManager, otaRepository)
        checkTrigger = OtaCheckTrigger(this, otaChecker, downloadManager)
        otaRemoteStateManager = OtaRemoteStateManager.getInstance(this)
        // Logging, static data and secure config are initialised before initializeService, whose
        // coroutine reads SecureConfigManager.
        initializePreService()
        initializeService()
    }

    private fun initializePreService() {
        Logger.init(this)
        StaticDataManager.initialize(this)
        SecureConfigManager.initialize(this)
    }

    /**
     * 服务启动命令
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.d(TAG, "服务启动命令: ${intent?.action}")
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is only logged.
        return Service.START_STICKY
    }


    private fun initializeService() {
        if (isServiceInitialized) {
            Log.d(TAG, "服务已初始化，跳过")
            return
        }
        Logger.d(TAG, "开始初始化服务")
        // 设置回调
        setupCheckCompletionCallback()
        // Both callbacks are registered synchronously, before the coroutine below can start any
        // automatic check or download.
        setupDownloadCompletionListener()

        // 初始化自动检查功能
        serviceScope.launch {
            // 等待下载任务全部恢复完成之后再初始化自动检查功能
            downloadManager.awaitRestore()
            Logger.d(TAG, "下载任务恢复完成，初始化自动检查和首次启动检查")
            // Auto-check is enabled only after awaitRestore returns, so the first checks see the
            // restored tasks.
            checkTrigger.setupAutoCheck(serviceScope)
            // The init-flag observer runs as a child coroutine, so it neither blocks the APK check
            // below nor outlives serviceScope.
            launch { InitFlagObserver(this@OtaService).invoke(this) }

            // 检查是否有需要安装的apk
            val it = SecureConfigManager.getBoolean(ConfigConstants.OTA_INSTALL_APK_FLAG)
            Logger.d(TAG, "检查是否有需要安装的apk it=$it")
            // The ROM install callback writes this flag as true when an APK is also pending, so a
            // later start of this service resumes the APK install through installLatestOta.
            if (it) installLatestOta()
        }
        // The flag is set as soon as the coroutine is launched, not when it finishes.
        isServiceInitialized = true
        Log.i(TAG, "服务初始化完成")
    }

    override fun getAllDownloadTask(): List<DownloadTask> {
        return downloadManager.getAllDownloadTask()
    }

    override fun getDownloadTask(type: PackageType): DownloadTask? {
        // Returns the first task of that type, or null when there is none.
        return downloadManager.getAllDownloadTask().firstOrNull { it.type == type }
    }

    override fun downloadTaskFlow(): StateFlow<List<DownloadTask>> {
        return downloadManager.taskListFlow
    }

    /**
     * 设置检查完成回调
     */
    private fun setupCheckCompletionCallback() {
        otaChecker.addCheckCompletionCallback(ReminderScheduleCallback())
    }

    /**
     * 设置下载完成监听器
     */
    private fun setupDownloadCompletionListener() {
        downloadManager.addDownloadCompletionListener(object : DownloadCompletionListener {

            // Each start launches the app notification in the background, moves the remote state
            // to downloading and restarts the progress sync job.
            override fun onDownloadStart(type: PackageType) {
                Logger.d(TAG, "下载任务开始下载 type=${type}")
                // app发送通知
                serviceScope.launch {
                    DownloadStartHandler(this@OtaService).invoke(this)
                }
                otaRemoteStateManager.onDownloadStarted()
                startOtaDownloadProgressSync()
            }

            override fun onDownloadCompleted(type: PackageType) {
                // Progress sync is cancelled before the completion report is launched.
                stopOtaDownloadProgressSync()

                // app发送通知
                serviceScope.launch(Dispatchers.IO) {
                    ReportDownloadCompleteAction(this@OtaService).invoke()
                }

                Logger.d(TAG, "所有下载任务已完成（最后完成的是$type），调度提醒，并通知app")
                // Failures in the state update or in remind scheduling are only logged, so they do
                // not propagate into the download manager's listener dispatch.
                try {
                    otaRemoteStateManager.onDownloadCompleted()
                    OtaRemindManager.resetRemindTime()
                    OtaRemindManager.scheduleRemind()
                } catch (e: Exception) {
                    Log.e(TAG, "下载完成后调度提醒失败", e)
                }
            }
        })
    }

    private fun isAllTaskDownloaded(): Boolean {
        // Returns true for an empty task list, because all() over no elements is true.
        return getAllDownloadTask().all { it.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded }
    }

    /**
     * 结束安装
     */
    private fun finishInstall(success: Boolean) {
        // The outcome is published to the remote state before the upgrading flag is released.
        otaRemoteStateManager.onUpgradeCompleted(success)
        _isUpgrading.set(false) // 标记未在安装
    }

    override suspend fun installLatestOta(): Result<Boolean> {
        // Exactly one caller can claim the install. Other callers fail immediately with Duplicate
        // instead of waiting.
        if (!_isUpgrading.compareAndSet(false, true)) {
            Logger.w(TAG, "当前正在安装，跳过此次安装")
            return Result.failure(
                OtaInstallException(
                    code = OtaInstallExceptionCode.Duplicate,
                    message = "重复安装"
                )
            )
        }
        // An exception from restore, the mutex or the install releases the flag through
        // finishInstall(false) and is wrapped with OtaInstallException.of.
        try {
            // 等待下载任务全部恢复完成之后再执行安装流程
            downloadManager.awaitRestore()
            // The install runs while holding the download manager's task mutex, so other code that
            // takes the same mutex waits until it returns.
            return downloadManager.withTaskMutex {
                runLatestOtaInstall()
            }
        } catch (ex: Exception) {
            Logger.e(TAG, "安装发生未知异常: $ex", ex)
            finishInstall(false)
            return Result.failure(OtaInstallException.of(cause = ex))
        }
    }

    private suspend fun runLatestOtaInstall(): Result<Boolean> {
        Logger.i(TAG, "开始安装最新OTA")
        // The flag is cleared directly rather than through finishInstall, because onUpgradeStarted
        // has not yet been sent to the remote state.
        if (!isAllTaskDownloaded()) {
            _isUpgrading.set(false) // 标记未在安装
            return Result.failure(
                OtaInstallException.of(
                    code = OtaInstallExceptionCode.DownloadNotCompleted,
                    defaultMessage = "存在未下载完成的固件包"
                )
            )
        }

        otaRemoteStateManager.onUpgradeStarted()
        upgradeListeners.forEach { it.onUpgradeStarted() }

        // A task is pending only when its status is Downloaded; the rn local holds the ROM task.
        val cubePackageInfo = downloadManager.cubeDownloadTask?.toPendingInstallOrNull()
        val rnPackageInfo = downloadManager.romDownloadTask?.toPendingInstallOrNull()
        val apkPackageInfo = downloadManager.apkDownloadTask?.toPendingInstallOrNull()

        // 如果没有任何待安装的任务
        if (cubePackageInfo == null && rnPackageInfo == null && apkPackageInfo == null) {
            finishInstall(false)
            return Result.failure(
                OtaInstallException.of(
                    code = OtaInstallExceptionCode.NothingToInstall,
                    defaultMessage = "没有可安装的任务"
                )
            )
        }

        // 如果存在cube包
        val cubeInstallResult = if (cubePackageInfo != null) {
            // The second argument to installCube is true only when no ROM package is pending.
            val cubeTargetFile = getTargetFile(PackageType.CUBE, cubePackageInfo.externalVersion).absolutePath
            val installResult = otaInstaller.installCube(cubeTargetFile, rnPackageInfo == null)
            // The CUBE task is cleared whether or not the install succeeded, but its stored
            // package info is removed only on success.
            downloadManager.clearTask(PackageType.CUBE)
            if (installResult.isSuccess) {
                otaRepository.clearPackageInfoSafely(PackageType.CUBE, cubePackageInfo.externalVersion)
            }
            installResult
        } else {
            null
        }

        // 如果存在rn包
        if (rnPackageInfo != null) {
            val rnTargetFile = getTargetFile(PackageType.ROM, rnPackageInfo.externalVersion).absolutePath
            // The callback persists the APK flag only when an APK is also pending, so that APK is
            // installed by the startup check in initializeService rather than in this call.
            val rnInstallResult = otaInstaller.installRom(rnTargetFile) {
                if (apkPackageInfo != null) SecureConfigManager.putBooleanSync(ConfigConstants.OTA_INSTALL_APK_FLAG, true)
            }
            // The ROM result alone decides the return value, even when the CUBE install failed.
            // Success is returned as success(false), and finishInstall is not called on that path.
            return if (rnInstallResult.isFailure) {
                finishInstall(false)
                Result.failure(
                    OtaInstallException.of(
                        defaultMessage = "Rom 安装失败",
                        cause = rnInstallResult.exceptionOrNull()
                    )
                )
            } else {
                Result.success(false)
            }
        } else if (apkPackageInfo != null) {
            // 如果存在apk
            SecureConfigManager.putBooleanSync(ConfigConstants.OTA_INSTALL_APK_FLAG, false)
            // The path is rebuilt from the type and externalVersion, for example version 2.1.0
            // gives ota/app_2.1.0.apk. The flag was cleared just before, so a resume triggered by
            // it at startup runs at most once.
            val apkTargetFile = getTargetFile(PackageType.APK, apkPackageInfo.externalVersion).absolutePath
            val apkInstallResult = otaInstaller.installApk(apkTargetFile, packageName)
            return if (apkInstallResult.isFailure) {
                finishInstall(false)
                Result.failure(
                    OtaInstallException.of(
                        defaultMessage = "Apk 安装失败",
                        cause = apkInstallResult.exceptionOrNull()
                    )
                )
            } else {
                Result.success(false)
            }
        } else if (cubeInstallResult?.isFailure == true) {
            finishInstall(false)
            return Result.failure(
                OtaInstallException.of(
                    defaultMessage = "Cube 安装失败",
                    cause = cubeInstallResult.exceptionOrNull()
                )
            )
        } else {
            finishInstall(true)
            return Result.success(true)
        }
    }

    override suspend fun requestPanelUpgrade(): PanelUpgradeResult {
        // Reject codes: 402 means an install is already running, 401 means a package is not ready
        // or a newer one exists, and 400 means any other state that is not READY.
        if (ServiceManager.otaService?.isUpgrading() == true) {
            Logger.w(TAG, "当前已在升级中")
            return PanelUpgradeResult(false, false, 402, "ota is already installing")
        }

        val otaState = otaRemoteStateManager.currentState
        // When the state is not READY, isOTAReady separates the two refusals: false gives 401 and
        // true gives 400.
        if (otaState != OtaRemoteStateManager.OtaRemoteState.READY) {
            if (!otaRemoteStateManager.isOTAReady()) {
                Logger.w(TAG, "正在下载更新的包")
                return PanelUpgradeResult(false, false, 401, "ota package not ready")
            }
            Logger.w(TAG, "当前状态不允许升级: $otaState")
            return PanelUpgradeResult(false, false, 400, "panel ota not ready")
        }

        // A check that throws is logged and treated as no response, and a null response never
        // counts as a newer package.
        val newestOtaResponse = try {
            // 触发检查
            performCheck()
        } catch (e: Exception) {
            Logger.e(TAG, "触发OTA检查失败: ${e.message}")
            null
        }

        // For example, a downloaded ROM task at 1.2.0 against a checked ROM at 1.3.0 compares as
        // -1, so the request is refused with 401.
        if (newestOtaResponse.hasNewerPackage(downloadManager.getAllDownloadTask())) {
            Logger.w(TAG, "有更新的OTA包")
            return PanelUpgradeResult(false, false, 401, "has new ota package")
        }

        // Passed to DuplicateUpgradeConflictHandler inside onDuplicate. If it is true once execute
        // returns, the result becomes 402.
        val isAlreadyUpgrade = Ref.BooleanRef()
        // The listener is read once so that every callback below uses the same instance; when it
        // is null, the UI delegate's loading indicator is used instead.
        val listener = remoteInstallListener
        OtaInstallExecutor.execute(
            origin = "requestPanelUpgrade",
            onStart = { listener?.onRemoteInstallStart() ?: CommonUIDelegateManager.getDelegate()?.showLoading() },
            onDuplicate = {
                if (it == OtaInstallExecutor.OtaInstallConflict.AlreadyInstalling) listener?.onRemoteInstallFinish()
                DuplicateUpgradeConflictHandler(isAlreadyUpgrade)(it)
            },
            onDownloadNotCompleted = {
                listener?.onRemoteInstallFinish() ?: CommonUIDelegateManager.getDelegate()?.hideLoading()
                CommonUIDelegateManager.getDelegate()?.showDownloadingRemindToast()
            },
            onFailed = {
                listener?.onRemoteInstallFinish() ?: CommonUIDelegateManager.getDelegate()?.hideLoading()
                CommonUIDelegateManager.getDelegate()?.showFailedToast()
            },
            onSuccess = {
                if (it == true) listener?.onRemoteInstallFinish() ?: CommonUIDelegateManager.getDelegate()?.hideLoading()
            }
        )

        if (isAlreadyUpgrade.element) {
            return PanelUpgradeResult(false, false, 402, "ota is already installing")
        }

        // Apart from the duplicate case, every outcome of execute reaches this line, and those
        // outcomes are surfaced only through the UI callbacks above.
        return PanelUpgradeResult(true)
    }

    override fun registerRemoteInstallListener(listener: RemoteInstallUiListener) {
        remoteInstallListener = listener
    }

    override suspend fun handleRNVersionUpdateRom(romInfo: JsonObject): Result<Boolean> {
        Logger.d(TAG, "开始强制安装 rn 屏升级上来的 ROM 包 $romInfo")
        // Without a downloadPath the method does nothing and returns success(true). With one,
        // stored ROM info is cleared before installing from that path, and success is returned as
        // success(false).
        romInfo.get("downloadPath")?.asString?.let { romTargetFilePath ->
            // 清除老的ROM包信息
            otaRepository.clearPackageInfo(PackageType.ROM)
            // 安装新的ROM包
            val romInstallResult = otaInstaller.installRom(romTargetFilePath)
            if (romInstallResult.isFailure) {
                return Result.failure(
                    OtaInstallException.of(
                        defaultMessage = "Rom 安装失败",
                        cause = romInstallResult.exceptionOrNull()
                    )
                )
            }
            Logger.d(TAG, "安装 rn 屏升级上来的 ROM 包成功")
            return Result.success(false)
        }
        return Result.success(true)
    }

    override suspend fun receiveUpdate() {
        // performCheck may return null, and that value is passed unchanged to
        // scheduleReceiveUpgradeRemind.
        val it = performCheck()
        OtaRemindManager.scheduleReceiveUpgradeRemind(it)
    }

    /**
     * 检查更新
     */
    override suspend fun checkUpdate(): Result<OtaResponse> {
        Log.i(TAG, "Binder: 检查更新")
        try {
            val otaResponse = performCheck()
            Log.d(TAG, "检查更新成功: $otaResponse")
            // A null response becomes a failure with the message "no response". Exceptions from
            // the check are returned as failures rather than thrown.
            return otaResponse?.let {
                Result.success(it)
            } ?: Result.failure(Exception("no response"))
        } catch (e: Exception) {
            Log.e(TAG, "检查更新失败", e)
            return Result.failure(e)
        }
    }

    /**
     * 执行检查操作
     */
    internal suspend fun performCheck(): OtaResponse? {
        return checkTrigger.invokeUpdateCheck()
    }

    override suspend fun requestDownload(otaResponse: OtaResponse): IOtaService.OtaRequestDownloadResult {
        return otaChecker.requestDownload(otaResponse)
    }

    /**
     * 设置检查完成回调
     * @return 取消回调的函数
     */
    override fun setupCheckCompletionCallback(block: (OtaResponse) -> Unit): () -> Unit {
        // Null check results are dropped, so block only sees a non-null OtaResponse; the returned
        // function removes this exact adapter.
        val callback = CheckCompletionCallbackAdapter { it?.let(block) }
        otaChecker.addCheckCompletionCallback(callback)
        return { otaChecker.removeCheckCompletionCallback(callback) }
    }

    /**
     * 设置下载完成回调
     * @return 取消回调的函数
     */
    override fun setupDownloadCompletionCallback(block: () -> Unit): () -> Unit {
        val listener = DownloadCompletionListenerAdapter(block)
        downloadManager.addDownloadCompletionListener(listener)
        return { downloadManager.removeDownloadCompletionListener(listener) }
    }

    /**
     * 设置升级开始时的监听器
     * @return 取消回调的函数
     */
    override fun setupUpgradeStartedCallback(block: () -> Unit): () -> Unit {
        // Each call registers a new listener. Calling the returned function again is harmless,
        // because removing a missing element leaves the list unchanged.
        val listener = UpgradeStartedListenerAdapter(block)
        upgradeListeners.add(listener)
        return { upgradeListeners.remove(listener) }
    }


    override val lastCheckedOtaResponseStateFlow: StateFlow<OtaResponse?>
        get() = otaChecker.lastCheckedOtaResponseStateFlow

    override fun resetOtaCheckedInfo() {
        otaChecker.clearLastCheckedOtaResponse()
    }

    internal val currentDownloadProgress: Int
        get() {
            val allDownloadTask = getAllDownloadTask()
            // Returns 100 when every task is downloaded. An empty list falls through and yields 0,
            // because total is then 0.
            if (allDownloadTask.isNotEmpty() && allDownloadTask.all { it.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded }) return 100

            return getAllDownloadTask()
                .filter { it.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloading }
                .map { it.downloadProgressFlow.value }
                .run {
                    // This is the share weighted by size across tasks still downloading. For
                    // example, 30 of 100 plus 50 of 300 gives 80*100/400 = 20.
                    val progress = sumOf { it.progress }
                    val total = sumOf { it.total }
                    if (total <= 0) 0 else ((progress * 100 / total).toInt())
                }
        }

    internal suspend fun reportOtaDownloadProgress(progress: Int) {
        Logger.d(TAG, "上报下载进度：$progress")
        // The report is sent only when a WebSocket service is registered and is skipped otherwise.
        val deviceId = StaticDataManager.getDeviceID()
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService.ReportType.Update,
            mapOf("otaDownloadProgress" to progress)
        )
    }

    internal suspend fun reportOtaDownloadInfo() {
        val allDownloadTask = getAllDownloadTask()
        val deviceId = StaticDataManager.getDeviceID()
        // Builds an OtaResponse from the current tasks' package info, with null for any package
        // type that has no task.
        val otaResponse = OtaResponse(
            apk = allDownloadTask.firstOrNull { it.type == PackageType.APK }?.packageInfo,
            rom = allDownloadTask.firstOrNull { it.type == PackageType.ROM }?.packageInfo,
            cube = allDownloadTask.firstOrNull { it.type == PackageType.CUBE }?.packageInfo
        )
        Logger.d(TAG, "上报下载信息：$otaResponse")
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService.ReportType.Update,
            mapOf("otaDownloadInfo" to otaResponse)
        )
    }

    @Synchronized
    fun startOtaDownloadProgressSync() {
        val did = StaticDataManager.getDeviceID()
        // The previous job is cancelled first, and @Synchronized keeps concurrent start and stop
        // calls from leaving two sync jobs running.
        otaDownloadProgressSyncJob?.cancel()
        otaDownloadProgressSyncJob = serviceScope.launch(Dispatchers.IO) {
            // Each task-list emission is mapped to the lowest percent among the tasks, or 0 when
            // all are downloaded or none reports one. distinctUntilChanged then reports only on
            // changes, so 10, 10, 12 yields two reports, and collectLatest cancels an unfinished
            // report when a new value arrives.
            downloadTaskFlow()
                .flatMapLatest { tasks ->
                    if (tasks.all { it.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded }) flowOf(0.0F)
                    else tasks.mapNotNull { it.downloadProgressFlow.value.percent }.minByOrNull { it }?.let { flowOf(it) } ?: flowOf(0.0F)
                }
                .distinctUntilChanged()
                .collectLatest { percent -> reportOtaDownloadInfo() }
        }
    }

    @Synchronized
    fun stopOtaDownloadProgressSync() {
        otaDownloadProgressSyncJob?.cancel()
        otaDownloadProgressSyncJob = null
    }

    /**
     * 生成目标文件路径
     * @param type 文件类型
     * @return 目标文件的路径
     */
    private fun getTargetFile(type: PackageType, version: String): File {
        // Creates filesDir/ota on first use. Names are built from type and version, for example
        // ROM 1.4 gives rom_1.4.zip and CUBE 1.4 gives cube_1.4.zip.
        val otaDir = File(filesDir, "ota").also {
            if (!it.exists()) {
                it.mkdirs()
                Logger.d(TAG, "创建OTA目录: ${it.absolutePath}")
            }
        }

        val targetFile = when (type) {
            PackageType.APK -> File(otaDir, "app_$version.apk")
            PackageType.ROM -> File(otaDir, "rom_$version.zip")
            PackageType.CUBE -> File(otaDir, "cube_$version.zip")
        }

        Logger.d(TAG, "获取目标文件路径: ${targetFile.absolutePath}")
        return targetFile
    }

    private fun OtaResponse?.hasNewerPackage(downloadTasks: List<DownloadTask>): Boolean {
        // A null response has nothing newer. A type in the response with no local task counts as
        // newer; otherwise only a compare result of exactly -1 does.
        if (this == null) return false
        val downloadTaskMap = downloadTasks.associateBy { it.type }
        val candidates = listOfNotNull(
            apk?.let { PackageType.APK to it },
            rom?.let { PackageType.ROM to it },
            cube?.let { PackageType.CUBE to it }
        )
        for ((type, packageInfo) in candidates) {
            val task = downloadTaskMap[type] ?: return true
            val compare = VersionUtils.compareVersionStr(task.packageInfo.externalVersion, packageInfo.externalVersion)
            if (compare == -1) return true
        }
        return false
    }

    /**
     * 绑定服务
     */
    override fun onBind(intent: Intent): IBinder {
        // Every bind returns the same binder, which hands out this instance through getService.
        super.onBind(intent)
        return binder
    }

    /**
     * 服务销毁
     */
    override fun onDestroy() {
        // Tears down the trigger, checker and download manager in that order, after the lifecycle
        // superclass.
        super.onDestroy()
        Log.i(TAG, "OTA服务销毁")
        // 清理资源
        checkTrigger.cleanup()
        otaChecker.destroy()
        downloadManager.destroy()
    }

    class OtaServiceBinder(private val mOtaService : OtaService) : Binder() {
        fun getService(): OtaService = mOtaService
    }

    /**
     * Created during construction and holds only a reference to this service.
     */
    private val binder = OtaServiceBinder(this)
}

/**
 * Maps a task to a PendingInstall with its type and external version, or null when the task is not
 * yet Downloaded.
 */
private fun DownloadTask.toPendingInstallOrNull(): PendingInstall? =
    if (downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded) PendingInstall(type, packageInfo.externalVersion) else null
