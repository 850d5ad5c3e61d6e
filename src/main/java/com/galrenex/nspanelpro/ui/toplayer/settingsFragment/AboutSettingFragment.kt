/*
 * Builds the About settings page: device name, ID, IP, app version, software update row,
 * auto-download switch, feedback upload, CPU and memory gauges, and reboot and restore actions.
 * onCreateView inflates the layout, initBaseView fills each row, and a background loop refreshes
 * CPU and memory every five seconds until onDestroyView cancels it. Update state lives in
 * otaStatusFlow: download tasks and the last check response are reduced to one OTAStatus, and a
 * collector on otaStatusListener hands each value to updateOtaStatus, which switches to the main
 * thread and calls updateOTAUI to redraw the update row. While tasks exist, a second collector on
 * downloadingListener follows their progress; both scopes are cancelled in onDestroy.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.widget.SeekBar
import androidx.core.graphics.drawable.DrawableCompat
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.ble.provider.UiThreadUtil
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.ota.OTAHelper
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.ota.PackageType
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.SystemSettingManager.SystemCpuInfo
import com.galrenex.common.setting_config.SystemSettingManager.SystemMemoryInfo
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.OtaUtils
import com.galrenex.nspanelpro.manager.PerformanceMonitor
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.SecurityCode
import com.galrenex.nspanelpro.ui.toplayer.NotificationHandler
import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.galrenex.nspanelpro.utils.generateAppPublicVersion
import com.galrenex.openserver.routes.openapi.rest.startTokenTime
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Progress colours chosen by getShowColor for the bands below 60, 60 to 79, and 80 or more.
 */
const val LOW_BAR_COLOR = "#1890FF"
const val MIDDLE_BAR_COLOR = "#F9C626"
const val HEIGHT_BAR_COLOR = "#FF5C5B"

/**
 * Maps a percentage to a colour band. Example: 45 gives LOW_BAR_COLOR, 65 gives MIDDLE_BAR_COLOR,
 * and 80 or 100 give HEIGHT_BAR_COLOR; 0 and negative values fall to the else branch and also get
 * LOW_BAR_COLOR.
 */
private fun getShowColor(percent: Int): String {
  return when (percent) {
    in 1..59 -> {
      LOW_BAR_COLOR
    }
    in 60..79 -> {
      MIDDLE_BAR_COLOR
    }
    in 80..Int.MAX_VALUE -> {
      HEIGHT_BAR_COLOR
    }
    else -> {
      LOW_BAR_COLOR
    }
  }
}

/**
 * Tints only the progress layer of the bar with the colour for the given value's band, so the
 * track keeps its own look.
 */
internal fun updatePressColor(progress: Int, seekBar: SeekBar) {
  val colorStr = getShowColor(progress)
  val color = Color.parseColor(colorStr)

  seekBar.let { bar ->
    bar.progressDrawable
  }.let {
    // If the progress drawable is not a LayerDrawable the safe cast yields null and the bar is
    // left untouched.
    it as? LayerDrawable
  }?.let {
    // Finds the layer with the platform progress id, tints that layer alone, then sets the same
    // LayerDrawable back on the bar.
    val progressLayer = it.findDrawableByLayerId(android.R.id.progress)
    DrawableCompat.setTint(progressLayer, color)
    seekBar.progressDrawable = it
  }

}

/**
 * headerTitle fills the nav bar title; fromOtaPush set to true makes initBaseView open the upgrade
 * confirmation as soon as the rows are built.
 */
class AboutSettingFragment(val headerTitle: String, val fromOtaPush: Boolean = false) : BaseFragment(),
    NotificationHandler {

    private lateinit var rootView: View

    /**
     * Root of the software update row; every updateUIWith* method looks up its children here, so
     * initAppUpdateView must set it before any OTA status reaches updateOTAUI.
     */
    private lateinit var mAboutAppUpdateView: View

    /**
     * Handle of the CPU and memory refresh loop; stop() cancels and clears it.
     */
    private var job: Job? = null

    /**
     * Taps on the device name row counted toward TOKEN_COUNT_AMOUNT; resetRunnable sets it back to
     * 0 after a 2 second pause, and reaching the target also resets it.
     */
    private var clickCount = 0
    private var resetRunnable: Runnable? = null
    /**
     * Set by initNsProCpuView; the fragment holding these views is handed to refreshUsageProgress
     * on every refresh tick.
     */
    lateinit var aboutCpuPercentTextView: TextView
    lateinit var cpuSeekBar: SeekBar

    lateinit var aboutMemoryPercentTextView: TextView
    lateinit var memorySeekBar: SeekBar

    private lateinit var aboutRestoreFragment: AboutRestoreFragment

    /**
     * Latest readings from SystemSettingManager, written by the refresh loop on a background
     * thread just before refreshUsageProgress runs on the main thread.
     */
    var systemCpuInfo: SystemCpuInfo? = null
    var systemMemoryInfo: SystemMemoryInfo? = null

    // OTA状态管理
    val otaStatusFlow = MutableStateFlow<OTAStatus>(OTAStatus.LastVersion())
    /**
     * The single active download progress collector; it is cancelled before a new one starts and
     * whenever no tasks remain.
     */
    private var downloadingJob: Job? = null
    /**
     * Separate scopes on Dispatchers.Default with a SupervisorJob, so one failing child does not
     * cancel the others; they are not tied to the view and are cancelled only in onDestroy.
     */
    private val otaStatusListener = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val downloadingListener = CoroutineScope(SupervisorJob() + Dispatchers.Default)


    /**
     * The stored setting records whether auto-download is enabled, so this flag holds its inverse;
     * a missing key counts as enabled, which makes the flag false.
     */
    private var disabledAutoDownload:Boolean = !SecureConfigManager.getBoolean("ENABLE_AUTO_DOWNLOADED", true)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Created up front so launchAboutRestoreFragment can reuse this instance.
        aboutRestoreFragment = AboutRestoreFragment()
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.setting_about_fragment, container, false)

        // Must run after inflation, because every init method looks up its views in rootView.
        initBaseView()

        // Refreshes the app version row on the UI thread whenever the callback delivers a non-null
        // value; null values are ignored. The callback is removed in onDestroy.
        OTAHelper.addCubeVersionUpdated {
            it?.let {
                UiThreadUtil.runOnUiThread {
                    Log.d(TAG, "CubeVersionUpdated: $it")
                    updateAppPublicVersion()
                }
            }
        }

        // 刷新CPU和内存的数据
        job = CoroutineScope(Dispatchers.Default).launch {
            Logger.i(TAG, "性能刷新协程启动")
            // Each pass reads CPU and memory, updates the gauges on Main, logs a snapshot, then
            // waits 5 s. If the read or the UI step throws, including requireContext after detach,
            // the loop waits 5 s and tries again without logging a snapshot; it runs until stop()
            // cancels the job.
            while (isActive) {
                try {
                    systemCpuInfo = SystemSettingManager.getSystemCpuInfo()
                    systemMemoryInfo = SystemSettingManager.getSystemMemoryInfo(requireContext())
                    withContext(Dispatchers.Main){
                        // refreshUsageProgress touches views, so it runs on Main, and the fields
                        // already hold the new readings by then.
                        refreshUsageProgress(this@AboutSettingFragment)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "刷新性能数据失败, $e")
                    delay(5000)
                    continue
                }
                try {
                    // Snapshot failures are caught on their own, so they never block the next
                    // reading.
                    PerformanceMonitor.logCollectSnapshot(requireContext())
                    delay(5000)
                } catch (e: Exception) {
                    Logger.e(TAG, "刷新性能数据失败, $e")
                    delay(5000)
                }
            }
        }

        return rootView
    }

    private fun updateAppPublicVersion() {
        // Looks up the version row again instead of keeping a reference; the top-level
        // updateAppPublicVersion builds the text off the main thread and sets it on Main.
        val aboutAppVersionView = rootView.findViewById<View>(R.id.aboutAppVersionView)
        val aboutAppVersionRight =
            aboutAppVersionView.findViewById<TextView>(R.id.settingNormalItemEndDesc)
        CoroutineScope(Dispatchers.Default).launch {
            updateAppPublicVersion(aboutAppVersionView, aboutAppVersionRight)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the progress collector and the status collector together with their scopes; a
        // launch in either scope after this never runs its body.
        downloadingListener.cancel("finish about fragment")
        otaStatusListener.cancel()
        // Unregisters the callback added in onCreateView.
        OTAHelper.removeCubeVersionUpdated()
    }

    /**
     * Sets the header, fills every row, then wires the bottom actions; the OTA-push dialog comes
     * last, after the update row exists.
     */
    private fun initBaseView() {
        val headView = rootView.findViewById<CustomNavBar>(R.id.aboutSettingDetailHeader)
        headView.visibility = View.VISIBLE
        headView.setTitle(headerTitle)
        headView.setOnLeftButtonClickListener(onBackClick)

        // 初始化项目
        initNsProNameView()
        initAppUpdateView()
        initAppVersionView()
        initNsProAutoDownloadView()
        initNsProIdView()
        initNsProNetIPView()
        initNsProFeedbackView()
        initNsProCpuView()
        initNsProMemoryView()

        initBottomTextView()

        // OTA推送进入时显示升级确认弹框
        if (fromOtaPush) {
            // Launched in the view lifecycle scope, so the dialog is not shown if the view is
            // destroyed before the coroutine runs.
            viewLifecycleOwner.lifecycleScope.launch {
                Logger.d(TAG, "从OTA推送进入，显示升级确认弹框")
                showUpgradeDialog()
            }
        }
    }

    /**
     * 显示OTA升级确认弹框
     */
    fun showUpgradeDialog() {
        // 弹出提醒
        Logger.d(TAG, "显示OTA升级确认弹框")
        // Confirming starts installUpgrade on a background coroutine and cancelling does nothing;
        // the dialog goes on the activity's fragment manager with an empty tag.
        val dialogConfigInfo = GlobalDialog.NormalDialogConfigInfo(
            title = getString(R.string.REBOOT_TO_UPDATE_TIPS),
            confirmText = getString(R.string.CONFIRM),
            cancelText = getString(R.string.CANCEL),
        )

        val event = GlobalDialog.NormalDialogEvent(
            cancelEventListener = {},
            confirmEventListener = {
                CoroutineScope(Dispatchers.Default).launch {
                    // Not tied to any lifecycle, so the install call keeps running even if the
                    // fragment goes away.
                    installUpgrade(this@AboutSettingFragment)
                }
            },
        )

        val normalDialogFragment =
            GlobalDialog.NormalDialogFragment(dialogConfigInfo, event)
        normalDialogFragment.show(
            requireActivity().supportFragmentManager,
            "",
        )
    }

    /**
     * Name row: it shows the stored name at once, then bindNsProNameText keeps it current for the
     * life of the view. Tapping it TOKEN_COUNT_AMOUNT times, each tap within 2 s of the last,
     * shows a toast and calls startTokenTime.
     */
    private fun initNsProNameView() {
        val nsProNameView = rootView.findViewById<View>(R.id.aboutNsProNameView)
        val nsProNameLeft = nsProNameView.findViewById<TextView>(R.id.settingNormalItemName)
        nsProNameLeft.text = getString(R.string.DEVICE_NAME_TITLE)
        val nsProNameRight = nsProNameView.findViewById<TextView>(R.id.settingNormalItemEndDesc)
        nsProNameRight.visibility = View.VISIBLE
        nsProNameRight.textSize = 20f
        nsProNameRight.text = DeviceInfoRepository.getNsPanelProName("")
        viewLifecycleOwner.lifecycleScope.launch {
            bindNsProNameText(nsProNameRight)
        }

        // 开启token计时
        nsProNameView.setOnClickListener {
            // 移除上次的定时器
            resetRunnable?.let { nsProNameView.handler.removeCallbacks(it) }

            // Example: six quick taps leave clickCount at 6, and a 2 s pause resets it to 0; a
            // seventh tap in time starts the token timer and resets the count at once, without
            // posting a new delayed reset.
            clickCount++
            if (clickCount == TOKEN_COUNT_AMOUNT) {
                GlobalToasty.getInstance(nsProNameView.context)
                    .showNormalWithoutIcon(getString(R.string.OPEN_API_TOKEN_LIMIT))
                startTokenTime()
                clickCount = 0
                return@setOnClickListener
            }

            // 设置 2 秒后清零
            resetRunnable = Runnable { clickCount = 0 }
            // Each tap first removes the previous reset, so only the most recent pending reset can
            // fire.
            nsProNameView.handler.postDelayed(resetRunnable!!, 2000)
        }
    }

    /**
     * 初始化软件升级view
     */
    private fun initAppUpdateView() {
        // Kept in a field because every later status redraw reads its children.
        mAboutAppUpdateView = rootView.findViewById(R.id.aboutAppUpdateView)

        val nsProUpdateLeft = mAboutAppUpdateView.findViewById<TextView>(R.id.settingNormalItemName)
        nsProUpdateLeft.text = getString(R.string.SOFT_WARE_UPGRADE)
        val nsProUpdateRight =
            mAboutAppUpdateView.findViewById<TextView>(R.id.settingNormalItemEndDesc)
        nsProUpdateRight.visibility = View.VISIBLE
        nsProUpdateRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        nsProUpdateRight.text = getString(R.string.ALREADY_LATEST)
        // 设置刷新按钮
        val updateIcon = mAboutAppUpdateView.findViewById<ImageView>(R.id.settingNormalEndIcon)
        updateIcon!!.visibility = View.VISIBLE
        updateIcon.setImageResource(R.drawable.setting_ota_refresh)
        // Throws when the icon has no layout params yet; otherwise the icon is resized to 40 dp
        // square.
        val lp = updateIcon.layoutParams
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        lp.width = DensityUtils.dpToPx(requireContext(), 40f)
        lp.height = DensityUtils.dpToPx(requireContext(), 40f)
        updateIcon.layoutParams = lp
        // The refresh button starts a check through onPressRefreshOTA; the updateUIWith* methods
        // set this listener again later.
        updateIcon.setOnClickListener {
            onPressRefreshOTA(mAboutAppUpdateView.context)
        }

        // 启动监听
        startOTAStatusListener()

        // 在startOTAStatusListener()之后添加数据监听
        observeData()
    }

    private fun startOTAStatusListener() {
        // collectLatest cancels an unfinished redraw when a newer status arrives, so only the
        // latest state is drawn.
        otaStatusListener.launch {
            otaStatusFlow.collectLatest { otaStatus ->
                updateOtaStatus(this@AboutSettingFragment, otaStatus)
            }
        }
    }


    @SuppressLint("DefaultLocale")
    suspend fun checkOtaStatus() {
        // Derives otaStatusFlow again from the service's current download tasks and last check
        // response; without a service it stops any progress collector and falls back to
        // LastVersion.
        val otaService = ServiceManager.otaService
        if (otaService === null) {
            Logger.w(TAG, "otaService 为空，无法获取下载任务")
            downloadingJob?.cancel()
            // If the flow already holds a default LastVersion(), this value is equal to it and the
            // StateFlow emits nothing, so no redraw follows.
            otaStatusFlow.value = OTAStatus.LastVersion()
            return
        }
        updateOtaStatus(otaService.getAllDownloadTask(), otaService.lastCheckedOtaResponseStateFlow.value)
    }

    /**
     * Ties the service's data to the status logic for the life of the view; without a service no
     * observation starts and the row keeps its current status.
     */
    private fun observeData() {
        // 监听下载任务状态和检查更新响应
        val otaService = ServiceManager.otaService;
        if (otaService === null) {
            Logger.e(TAG, "observeData Failed: otaService 为空")
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            observeOtaData(otaService, this@AboutSettingFragment)
        }
    }

    /**
     * Reduces the tasks and the last check result to one OTAStatus. Any task Requesting or
     * Downloading gives Downloading; all tasks Downloaded gives Downloaded; any other mix also
     * gives Downloading, with the count finished so far. Example: 3 tasks, 1 Downloading and 2
     * Downloaded, give Downloading(downloadedCount 2, totalPackageSize 3). With no tasks, the
     * progress collector stops and the status becomes NewVersionAvailable when the response
     * reports an update, else LastVersion.
     */
    suspend fun updateOtaStatus(tasks: List<DownloadTask>, checkedOtaResponse: OtaResponse?){
        Logger.d(TAG, "handle download task length=${tasks.size}")

        if (tasks.isNotEmpty()) {
            //  判断下载任务的状态
            val downLoadingTaskList = tasks.filter { downloadTask->
                downloadTask.downloadProgressFlow.value.status in listOf(
                    DownloadTask.DownloadStatus.Requesting,
                    DownloadTask.DownloadStatus.Downloading
                )
            }
            val downLoadedTaskList = tasks.filter { downloadTask->
                downloadTask.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded
            }
            if (downLoadingTaskList.isNotEmpty()) {
                // 如果存在下载状态的任务，表示有下载任务，更新下载状态
                otaStatusFlow.value = OTAStatus.Downloading(
                    downloadedCount = downLoadedTaskList.size,
                    totalPackageSize = tasks.size,
                    progress = getDownloadProgress(tasks),
                    version = getDownloadVersion(tasks)
                )
                // Replaces any earlier progress collector with one over these tasks.
                startDownloadingListener(tasks)
            } else if (downLoadedTaskList.size == tasks.size){
                // 如果只存在已下载状态的任务，表示下载完成
                otaStatusFlow.value = OTAStatus.Downloaded(
                    totalPackageSize = tasks.size,
                    version = getDownloadVersion(tasks)
                )
            } else {
                // Reached when some task is neither in progress nor downloaded; it is still
                // reported as Downloading and watched for changes.
                otaStatusFlow.value = OTAStatus.Downloading(
                    downloadedCount = downLoadedTaskList.size,
                    totalPackageSize = tasks.size,
                    progress = getDownloadProgress(tasks),
                    version = getDownloadVersion(tasks)
                )
                startDownloadingListener(tasks)
            }
        } else {
            downloadingJob?.cancel()
            // The !! below assumes hasAvailableOta is true only for a non-null response.
            otaStatusFlow.value = if (OtaUtils.hasAvailableOta(checkedOtaResponse)) {
                OTAStatus.NewVersionAvailable(generateAppPublicVersion(requireContext(), checkedOtaResponse!!));
            } else {
                OTAStatus.LastVersion()
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private fun startDownloadingListener(downloadTasks: List<DownloadTask>) {
        // Keeps one collector at a time: the previous one is cancelled before the new job is
        // stored.
        downloadingJob?.cancel()
        downloadingJob = downloadingListener.launch {
            collectDownloadProgress(downloadTasks, this@AboutSettingFragment)
        }
    }


    /**
     * Covers every OTAStatus subtype, so a new subtype needs its own branch here. It must run on
     * the main thread, which updateOtaStatus switches to first.
     */
    fun updateOTAUI(otaStatus: OTAStatus) {
        when (otaStatus) {
            is OTAStatus.CheckOTA -> updateUIWithCheck()
            is OTAStatus.LastVersion -> updateUIWithLastVersion()
            is OTAStatus.Downloading -> updateUIWithDownloading(otaStatus)
            is OTAStatus.Downloaded -> updateUIWithDownloaded(otaStatus)
            is OTAStatus.NewVersionAvailable -> updateUIWithNewVersionAvailable(otaStatus)
        }
    }

    /**
     * Up-to-date state: hides the status container, the red dot and all download widgets, and
     * shows the latest-version text and the refresh icon.
     */
    private fun updateUIWithLastVersion() {
        mAboutAppUpdateView.findViewById<View>(R.id.ota_status_container).visibility = View.GONE
        mAboutAppUpdateView.findViewById<View>(R.id.versionRedDot).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.settingNormalItemEndDesc).apply {
            visibility = View.VISIBLE
            text = getString(R.string.ALREADY_LATEST)
        }

        // 隐藏下载相关UI
        mAboutAppUpdateView.findViewById<ImageView>(R.id.statusIcon).visibility = View.GONE
        mAboutAppUpdateView.findViewById<SeekBar>(R.id.centerSeekBar).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.progress_text).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.centerText).visibility = View.GONE

        mAboutAppUpdateView.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                onPressRefreshOTA(context)
            }
        }
    }

    /**
     * Finished download: a full, disabled bar, the version text, and an Install label that opens
     * the upgrade confirmation; the refresh icon is hidden, so no new check can start from this
     * row.
     */
    private fun updateUIWithDownloaded(status: OTAStatus.Downloaded) {
        mAboutAppUpdateView.findViewById<View>(R.id.ota_status_container).visibility = View.VISIBLE
        mAboutAppUpdateView.findViewById<View>(R.id.versionRedDot).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.settingNormalItemEndDesc).apply {
            visibility = View.VISIBLE
            text = status.version
        }
        // Status icon
        mAboutAppUpdateView.findViewById<ImageView>(R.id.statusIcon).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.downloaded)
        }
        // SeekBar
        mAboutAppUpdateView.findViewById<SeekBar>(R.id.centerSeekBar).apply {
            visibility = View.VISIBLE
            progress = 100
            isEnabled = false
        }
        // Progress text
        mAboutAppUpdateView.findViewById<TextView>(R.id.progress_text).apply {
            visibility = View.VISIBLE
            text = getString(R.string.INSTALL)
            setTextColor(ContextCompat.getColor(context, R.color.text_blue))
            setOnClickListener {
                Log.d(TAG, "点击了安装")
                viewLifecycleOwner.lifecycleScope.launch {
                    launchUpgradeDialog(this@AboutSettingFragment)
                }
            }

            expandTouchArea(50, 50);
        }
        mAboutAppUpdateView.findViewById<ImageView>(R.id.settingNormalEndIcon).visibility = View.GONE
    }

    /**
     * Same layout as Downloaded, but the bar and label show status.progress, so 42 gives a bar at
     * 42 and the text 42%. The label's click listener becomes a no-op, which replaces any Install
     * handler set earlier.
     */
    private fun updateUIWithDownloading(status: OTAStatus.Downloading) {
        mAboutAppUpdateView.findViewById<View>(R.id.ota_status_container).visibility = View.VISIBLE
        mAboutAppUpdateView.findViewById<View>(R.id.versionRedDot).visibility = View.GONE

        // 版本号显示
        mAboutAppUpdateView.findViewById<TextView>(R.id.settingNormalItemEndDesc).apply {
            visibility = View.VISIBLE
            text = status.version
        }

        // 状态图标
        mAboutAppUpdateView.findViewById<ImageView>(R.id.statusIcon).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.downloading)
        }

        // 进度条
        mAboutAppUpdateView.findViewById<SeekBar>(R.id.centerSeekBar).apply {
            visibility = View.VISIBLE
            progress = status.progress
            isEnabled = false
        }

        // 进度文本
        mAboutAppUpdateView.findViewById<TextView>(R.id.progress_text).apply {
            visibility = View.VISIBLE
            text = "${status.progress}%"
            setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor))

            setOnClickListener {
                // 下载中点击不做处理
            }
            expandTouchArea(50, 50);
        }

        mAboutAppUpdateView.findViewById<ImageView>(R.id.settingNormalEndIcon).visibility = View.GONE
    }


    /**
     * Update found but not downloaded: hides the download widgets and shows the red dot with "V "
     * followed by the version.
     */
    private fun updateUIWithNewVersionAvailable(status: OTAStatus.NewVersionAvailable) {
        mAboutAppUpdateView.findViewById<View>(R.id.ota_status_container).visibility = View.GONE
        mAboutAppUpdateView.findViewById<View>(R.id.versionRedDot).visibility = View.VISIBLE

        mAboutAppUpdateView.findViewById<TextView>(R.id.settingNormalItemEndDesc).apply {
            visibility = View.VISIBLE
            text = "V ${status.version}"
        }

        // 隐藏下载相关UI
        mAboutAppUpdateView.findViewById<ImageView>(R.id.statusIcon).visibility = View.GONE
        mAboutAppUpdateView.findViewById<SeekBar>(R.id.centerSeekBar).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.progress_text).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.centerText).visibility = View.GONE

        mAboutAppUpdateView.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                visibility = View.VISIBLE
                setOnClickListener { onPressRefreshOTA(context) }
            }
        }
    }

    /**
     * Checking state: hides the dot and the download widgets and keeps the refresh icon tappable;
     * the end text keeps whatever it showed before.
     */
    private fun updateUIWithCheck() {
        mAboutAppUpdateView.findViewById<View>(R.id.ota_status_container).visibility = View.GONE
        mAboutAppUpdateView.findViewById<View>(R.id.versionRedDot).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.settingNormalItemEndDesc).visibility =
            View.VISIBLE
        mAboutAppUpdateView.findViewById<ImageView>(R.id.statusIcon).visibility = View.GONE
        mAboutAppUpdateView.findViewById<SeekBar>(R.id.centerSeekBar).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.progress_text).visibility = View.GONE
        mAboutAppUpdateView.findViewById<TextView>(R.id.centerText).visibility = View.GONE
        mAboutAppUpdateView.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            visibility = View.VISIBLE
            setOnClickListener { onPressRefreshOTA(context) }
        }
    }

    /**
     * Chooses the version to show by package type, APK first, then ROM, then CUBE, taking the
     * first task of that type. Example: tasks [ROM 2.0, APK 1.5] give 1.5. When no type matches,
     * it returns the latest-version string.
     */
    fun getDownloadVersion(downloadTasks: List<DownloadTask>): String {
        // 按优先级检查版本类型：APK > ROM > CUBE
        val apkTask = downloadTasks.filter { it.type == PackageType.APK }
        val romTasks = downloadTasks.filter { it.type == PackageType.ROM }
        val cubeTasks = downloadTasks.filter { it.type == PackageType.CUBE }

        return when {
            apkTask.isNotEmpty() -> {
                apkTask.first().packageInfo.externalVersion
            }

            romTasks.isNotEmpty() -> {
                romTasks.first().packageInfo.externalVersion
            }

            cubeTasks.isNotEmpty() -> {
                cubeTasks.first().packageInfo.externalVersion
            }

            else -> {
                Log.w(TAG, "没有可用的版本号")
                getString(R.string.ALREADY_LATEST)
            }
        }
    }

    /**
     * 获取下载进度
     */
    private fun getDownloadProgress(downloadTasks: List<DownloadTask>): Int {
        // Overall percentage by bytes rather than by task count: summed progress over summed
        // total, truncated. Example: totals 100 and 300 with progress 100 and 50 give 150 / 400 =
        // 37.5, so 37. With every total and progress at 0, 0/0 gives NaN and toInt returns 0.
        var totalSize = 0L
        var downloadedSize = 0L

        downloadTasks.forEach { downloadTask ->
            totalSize += downloadTask.downloadProgressFlow.value.total
        }

        downloadTasks.forEach { downloadTask ->
            downloadedSize += downloadTask.downloadProgressFlow.value.progress
        }

        return ((downloadedSize.toDouble() / totalSize) * 100).toInt()
    }

    private fun onPressRefreshOTA(context: Context) {
        // Not tied to the view lifecycle; checkOtaOnRefresh gets the fragment and the context of
        // the clicked view.
        CoroutineScope(Dispatchers.Default).launch {
            checkOtaOnRefresh(this@AboutSettingFragment, context)
        }
    }

    private fun initAppVersionView() {
        // The version text is filled by AppVersionTextCoroutine in the view lifecycle scope; the
        // cube version callback later overwrites it through updateAppPublicVersion.
        val appVersionView = rootView.findViewById<View>(R.id.aboutAppVersionView)
        val appVersionLeft = appVersionView.findViewById<TextView>(R.id.settingNormalItemName)
        appVersionLeft.text = getString(R.string.APP_VERSION)
        val appVersionRight = appVersionView.findViewById<TextView>(R.id.settingNormalItemEndDesc)

        appVersionRight.visibility = View.VISIBLE
        appVersionRight.textSize = 20F

        viewLifecycleOwner.lifecycleScope.launch {
            AppVersionTextCoroutine(appVersionRight, this@AboutSettingFragment).run()
        }
    }

    private fun initNsProIdView() {
        val nsProIdView = rootView.findViewById<View>(R.id.aboutNsProIdView)
        val nsProIdLeft = nsProIdView.findViewById<TextView>(R.id.settingNormalItemName)
        nsProIdLeft.text = getString(R.string.DEVICE_ID)
        val nsProIdRight = nsProIdView.findViewById<TextView>(R.id.settingNormalItemEndDesc)
        nsProIdRight.visibility = View.VISIBLE
        nsProIdRight.textSize = 20F
        // The device ID is read once when the view is built and is not refreshed.
        nsProIdRight.text = StaticDataManager.getDeviceID()
    }

    private fun initNsProNetIPView() {
        val nsProNetIPView = rootView.findViewById<View>(R.id.aboutNsProNetIPView)
        val nsProNetIPLeft = nsProNetIPView.findViewById<TextView>(R.id.settingNormalItemName)
        nsProNetIPLeft.text = "IP"
        val nsProNetIPRight = nsProNetIPView.findViewById<TextView>(R.id.settingNormalItemEndDesc)

        nsProNetIPRight.visibility = View.VISIBLE
        nsProNetIPRight.textSize = 20F

        // The IPv4 address is read once when the view is built; null falls back to the unknown
        // label.
        nsProNetIPRight.text = SystemSettingManager.getActiveIPv4(
            requireContext(),
        ) ?: getString(R.string.IP_UNKNOWN)
    }

    private fun initNsProFeedbackView() {
        val nsProFeedbackView = rootView.findViewById<View>(R.id.aboutNsProFeedbackView)
        val nsProFeedbackLeft = nsProFeedbackView.findViewById<TextView>(R.id.settingNormalItemName)
        nsProFeedbackLeft.text = getString(R.string.SETTING_FEEDBACK)
        val nsProFeedbackRight = nsProFeedbackView.findViewById<TextView>(R.id.settingNormalItemEndDesc)

        nsProFeedbackRight.visibility = View.VISIBLE
        nsProFeedbackRight.textSize = 20F
        nsProFeedbackRight.text = getString(R.string.SETTING_SUBMIT)
        nsProFeedbackRight.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_blue))

        // The Submit link starts handleLogSubmit.
        nsProFeedbackRight.setOnClickListener {
            handleLogSubmit()
        }
    }

    /**
     * Shows a loading overlay, runs LogSubmitCoroutine on the IO dispatcher and reads the outcome
     * from the BooleanRef it was given, which starts as false. Success shows the submission time
     * and device ID; failure offers a retry that calls this method again from the start.
     */
    fun handleLogSubmit() {
        viewLifecycleOwner.lifecycleScope.launch {
            GlobalLoading.show(requireContext())
            val isSuccess = withContext(Dispatchers.IO) {
                // The ref is created, passed in and read after run() returns, so the result is
                // whatever run() left in element.
                kotlin.jvm.internal.Ref.BooleanRef().also { LogSubmitCoroutine(it, this@AboutSettingFragment).run() }.element
            }
            // Dismissed before either result dialog, on both paths.
            GlobalLoading.dismiss()
            if (isSuccess) {
                val use24HourSystem = CommonDataRepository.getUse24HourSystem()
                val curTimeAll =
                    DateTimeUtil.getTimeAllFormattedString(
                        DateTimeRepository.nowStateFlow.value,
                        use24HourSystem,
                    )
                val tip = getString(R.string.FEEDBACK_SUCCESS)
                val dialogConfigInfo =
                    GlobalDialog.NormalDialogConfigInfo(
                        title = tip,
                        confirmText = getString(R.string.CONFIRM),
                        headerImageId = R.drawable.feedback_submit_success,
                        firstDescText = getString(R.string.FEEDBACK_TIME) + "：" + curTimeAll,
                        secondDescText = "deviceid: " + StaticDataManager.getDeviceID(),
                    )
                val normalDialogFragment =
                    GlobalDialog.NormalDialogFragment(dialogConfigInfo)
                // Shown on the parent fragment manager, with a fallback for when the state is
                // already saved.
                showDialogSafely(normalDialogFragment)
            } else {
                val tip = getString(R.string.FEEDBACK_FAIL)
                val dialogConfigInfo =
                    GlobalDialog.NormalDialogConfigInfo(
                        title = tip,
                        confirmText = getString(R.string.FEEDBACK_TRY_AGAIN),
                        cancelText = getString(R.string.CANCEL),
                        headerImageId = R.drawable.feedback_submit_fail,
                    )
                val event =
                    GlobalDialog.NormalDialogEvent(
                        cancelEventListener = {
                            // do nothing
                        },
                        confirmEventListener = {
                            handleLogSubmit()
                        },
                    )
                val normalDialogFragment =
                    GlobalDialog.NormalDialogFragment(dialogConfigInfo, event)
                showDialogSafely(normalDialogFragment)
            }
        }
    }
    
    /**
     * 安全显示对话框的辅助方法
     */
    private fun showDialogSafely(dialog: DialogFragment) {
        // show() throws IllegalStateException once the state has been saved; the fallback commits
        // with state loss, and an error there is only logged, so the dialog does not appear.
        try {
            dialog.show(parentFragmentManager, dialog.tag)
        } catch (e: IllegalStateException) {
            // 如果常规显示失败，使用允许状态丢失的方式显示
            Logger.e(TAG, "常规显示失败，使用允许状态丢失的方式: $e")
            try {
                parentFragmentManager.beginTransaction()
                    .add(dialog, dialog.tag)
                    .commitAllowingStateLoss()
            } catch (ex: Exception) {
                Logger.e(TAG, "显示对话框失败: $ex")
            }
        }
    }

    private fun initNsProCpuView() {
        // The CPU gauge starts at 0% and cannot be dragged; the refresh loop moves it.
        val nsProCpuView = rootView.findViewById<View>(R.id.aboutNsProCpuProgressView)

        aboutCpuPercentTextView = rootView.findViewById(R.id.aboutCpuPercentTextView)
        aboutCpuPercentTextView.text = "0%"
        cpuSeekBar = nsProCpuView.findViewById<SeekBar>(R.id.commonCustomProgressSlider)
        cpuSeekBar.progress = 0
        cpuSeekBar.isEnabled = false // 禁止用户触摸调整
    }

    private fun initNsProMemoryView() {
        val nsProMemoryView = rootView.findViewById<View>(R.id.aboutNsProMemoryProgressView)

        aboutMemoryPercentTextView = rootView.findViewById(R.id.aboutMemoryPercentTextView)
        aboutMemoryPercentTextView.text = "0%"
        memorySeekBar = nsProMemoryView.findViewById<SeekBar>(R.id.commonCustomProgressSlider)
        memorySeekBar.progress = 0
        memorySeekBar.isEnabled = false // 禁止用户触摸调整
        // The memory bar gets its own progress drawable; the CPU bar keeps the default from the
        // layout.
        memorySeekBar.progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.memory_progress_horizontal)
    }

    private fun initBottomTextView() {
        // 重启系统
        val rebootSystemTextView = rootView.findViewById<TextView>(R.id.rebootSystemTextView)
        // Reboot asks for confirmation before calling SystemSettingManager.rebootNsPro; restore
        // asks for the security code first and opens the restore page only after it is verified.
        rebootSystemTextView.setOnClickListener {
            val normalDialogConfigInfo =
                GlobalDialog.NormalDialogConfigInfo(
                    title = getString(R.string.REBOOT_YOUR_DEVICE),
                    confirmText = getString(R.string.CONFIRM),
                    cancelText = getString(R.string.CANCEL),
                    headerImageId = R.drawable.dialog_warn,
                )
            val normalDialogEvent =
                GlobalDialog.NormalDialogEvent(
                    cancelEventListener = {},
                    confirmEventListener = { SystemSettingManager.rebootNsPro() },
                )
            val normalDialogFragment =
                GlobalDialog.NormalDialogFragment(
                    normalDialogConfigInfo,
                    normalDialogEvent,
                )
            normalDialogFragment.show(requireActivity().supportFragmentManager, "")
        }

        // 恢复首页
        val resetSystemTextView = rootView.findViewById<TextView>(R.id.resetSystemTextView)
        resetSystemTextView.setOnClickListener {
            // 安全密码校验
            SecurityCode.getInstance()
                .ensureSecurityVerified(
                    SecurityCode.VerifyType.ResetSecurityCode,
                    rootView.context,
                    { launchAboutRestoreFragment() },
                )
        }

        // 注销
        val logoutTextView = rootView.findViewById<TextView>(R.id.logout)
    }

    /**
     * The switch shown as on means auto-download is blocked. Each tap flips the flag, stores its
     * inverse under the enabled key and swaps the image; for example, a stored true gives a false
     * flag and the switch shows off.
     */
    private fun initNsProAutoDownloadView() {
        val autoDownloadUpdateWrapperView = rootView.findViewById<View>(R.id.aboutNsProAutoDownloadUpdateWrapper)
        val autoDownloadUpdateLeft = autoDownloadUpdateWrapperView.findViewById<TextView>(R.id.settingNormalItemName)
        autoDownloadUpdateLeft.text = getString(R.string.BLOCK_AUTO_UPDATES)

        val nsProUpdateRight = autoDownloadUpdateWrapperView.findViewById<ImageView>(R.id.settingNormalEndIcon)
        nsProUpdateRight!!.visibility = View.VISIBLE
        Log.d(TAG, "是否禁止自动下载: $disabledAutoDownload")
        nsProUpdateRight.setImageResource(if(disabledAutoDownload) R.drawable.common_switch_on else R.drawable.common_switch_off)
        // Throws when the icon has no layout params; otherwise the icon is resized to 75 by 40 dp.
        val lp = nsProUpdateRight.layoutParams
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        lp.width = DensityUtils.dpToPx(requireContext(), 75f)
        lp.height = DensityUtils.dpToPx(requireContext(), 40f)
        nsProUpdateRight.layoutParams = lp
        nsProUpdateRight.setOnClickListener {
            disabledAutoDownload = !disabledAutoDownload
            SecureConfigManager.putBoolean(
                "ENABLE_AUTO_DOWNLOADED",
                !disabledAutoDownload
            )
            nsProUpdateRight.setImageResource(if(disabledAutoDownload) R.drawable.common_switch_on else R.drawable.common_switch_off)
            Logger.d(TAG, "更新是否禁用自动下载: $disabledAutoDownload")
        }
    }

    /**
     * Reuses the instance made in onCreateView; if replaceFragment throws, it tries again with a
     * fresh instance.
     */
    fun launchAboutRestoreFragment() {
        try {
            // 优先使用已创建的实例，失败时回退到常规实现
            replaceFragment(aboutRestoreFragment)
        } catch (e: Exception) {
            Log.e(TAG, "优化启动失败，使用常规方式", e)

            // 回退实现
            replaceFragment(AboutRestoreFragment())
        }
    }

    /**
     * Stops the CPU and memory loop; a second call finds job null and does nothing.
     */
    fun stop() {
        job?.cancel()
        job = null
    }

    override fun onDestroyView() {
        // Ends the refresh loop together with the view; the OTA scopes keep running until
        // onDestroy.
        stop()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "AboutSettingFragment"

        /**
         * Number of taps on the device name row needed to start the token timer.
         */
        private const val TOKEN_COUNT_AMOUNT = 7
    }

    /**
     * 处理收到的通知
     * 当接收到从OTA推送通知点击进入的信号时，显示升级确认弹框
     */
    override fun onNotificationReceived(type: Int, extras: Bundle?) {
        // 检查是否是从OTA推送通知进入
        if (extras?.getBoolean("from_ota_push") == true) {
            // Acts only when extras carry from_ota_push set to true; null extras or a missing key
            // show nothing.
            viewLifecycleOwner.lifecycleScope.launch {
                Logger.d(TAG, "从OTA推送进入，先获取CMS数据，然后显示升级确认弹框")
                showUpgradeDialog()
            }
        }
    }

    /**
     * 显示存储空间不足弹框
     */
    private fun showStorageNotEnoughDialog() {
        // Required byte count stored under OTA_STORAGE_LACK_BYTES, 0 when absent, turned into
        // readable text for the dialog title; confirming opens the storage settings.
        val requiredBytes = SecureConfigManager.getLong("OTA_STORAGE_LACK_BYTES", 0)
        val humanReadable = SystemSettingManager.bytesToReadable(requiredBytes)

        val config = GlobalDialog.NormalDialogConfigInfo(
            title = getString(R.string.STORAGE_CLEAN_TIP, humanReadable),
            confirmText = getString(R.string.FREE_UP_SPACE),
            cancelText = getString(R.string.CANCEL),
            headerImageId = R.drawable.dialog_warn_origin,
        )
        val event = GlobalDialog.NormalDialogEvent(
            cancelEventListener = {
                // 不做处理
            },
            confirmEventListener = {
                openStorageSettings()
            },
        )
        val dialog = GlobalDialog.NormalDialogFragment(config, event)
        dialog.show(requireActivity().supportFragmentManager, "storage_not_enough_dialog")
    }

    /**
     * 打开系统存储设置界面
     */
    private fun openStorageSettings() {
        val intent = Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // If the internal storage settings screen cannot be started, the general settings screen
        // is opened instead, also as a new task.
        runCatching {
            startActivity(intent)
        }.onFailure { throwable ->
            // 如果特定的存储设置界面不可用，则打开通用设置界面
            val fallbackIntent = Intent(Settings.ACTION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(fallbackIntent)
        }
    }

    /**
     * States of the update row. CheckOTA and LastVersion carry a checkTime that defaults to 0, so
     * two default instances are equal and the StateFlow does not emit the second.
     */
    sealed class OTAStatus {
        data class CheckOTA(val checkTime: Long = 0): OTAStatus()
        data class LastVersion(val checkTime: Long = 0): OTAStatus()

        data class Downloading(
            val downloadedCount: Int,
            val totalPackageSize: Int,
            val progress: Int,
            val version: String
        ) : OTAStatus()

        data class Downloaded(val totalPackageSize: Int, val version: String) : OTAStatus()
        data class NewVersionAvailable(val version: String) : OTAStatus()
    }
}
