/*
 * Runs the panel's home screen, with a launch that is gated on the device license. It plays a boot
 * video while app services start on a background coroutine and a horizontal page carousel is
 * built, then hides the splash once all three are done. Three flags in the shared launcherProcess
 * object record launcher start, animation end and pager load, and both the video's completion
 * listener and the pager load call checkLaunchFinished; only a call that finds all three set goes
 * on to the setup wizard or version check and the post-launch services. Intents from start or
 * onNewIntent and calls to backToMainActivity all pass through handleMainAction, which posts panel
 * closing and page switching to the main thread. A page-change callback maps circular pager
 * positions onto the real page count, tells page view holders when they are hidden or shown, and
 * restarts a delayed indicator job.
 */
package com.galrenex.nspanelpro.ui.activity

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.manager.DeviceMonitorManager
import com.galrenex.nspanelpro.manager.EnvManager
import com.galrenex.nspanelpro.ui.adapter.CircularPagerAdapter
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.ScreenBackgroundManager
import com.galrenex.nspanelpro.ui.common.WindowManagerLoading
import com.galrenex.nspanelpro.ui.layout.TopLayerCard
import com.galrenex.nspanelpro.ui.layout.VerticalSlidingPaneLayout
import com.galrenex.nspanelpro.ui.manager.MessageBoardManager
import com.galrenex.nspanelpro.ui.manager.NotificationPanelManager
import com.galrenex.nspanelpro.ui.toplayer.app_list.LaunchAppSelectFragment
import com.galrenex.nspanelpro.ui.toplayer.web_shortcut.WebShortcutEditActivity
import com.galrenex.nspanelpro.ui.viewmodel.GuestModeViewModel
import com.galrenex.nspanelpro.ui.viewmodel.main.MainViewModelFactory
import com.galrenex.nspanelpro.utils.AnomalyRecorder
import com.galrenex.nspanelpro.utils.AppLauncher
import com.galrenex.nspanelpro.utils.checkDeviceLicense
import com.galrenex.nspanelpro.utils.DisplayFixUtil
import com.veltaFen.R

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.relex.circleindicator.CircleIndicator3

class MainActivity : BaseActivity() {

    companion object {
        internal val TAG = "MainActivity"

        /**
         * Intent extra keys read back by handleIntentFlags: CLOSE_NOTIFICATION_PANEL carries a
         * Boolean, and PAGE_KEY carries a key passed on to switchToPage.
         */
        const val CLOSE_NOTIFICATION_PANEL = "closeNotificationPanel"
        const val PAGE_KEY = "pageKey"
        /**
         * Lives in the companion, so every instance shares it; each new MainActivity replaces it
         * in its initializer, and onDestroy cancels whichever Job is stored at that moment.
         */
        lateinit var MainActivityJob: Job
        const val loopPagerEnable = false

        /**
         * Builds a HOME-category intent limited to this package so it resolves to this activity.
         * FLAG_ACTIVITY_SINGLE_TOP makes an instance already on top receive it through onNewIntent
         * instead of a new instance being created. Extras are added only for non-null arguments,
         * and a missing closeNotificationPanel is read back as false.
         */
        fun start(
            context: Context, closeNotificationPanel: Boolean? = null, pageKey: String? = null
        ) {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                setPackage(context.packageName)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                closeNotificationPanel?.let {
                    putExtra(CLOSE_NOTIFICATION_PANEL, closeNotificationPanel)
                }
                pageKey?.let {
                    putExtra(PAGE_KEY, pageKey)
                }
            }
            Logger.d(TAG, "启动MainActivity: $intent")
            context.startActivity(intent)
        }

        /**
         * Acts on the live instance found through ActivityCollector, if there is one, then
         * finishes every other activity; with no MainActivity registered, only the finishing
         * happens. The panel and page work is posted by handleMainAction, so it runs after this
         * method returns.
         */
        fun backToMainActivity(closeNotificationPanel: Boolean? = null, pageKey: String? = null) {
            (ActivityCollector.findActivityByClass(MainActivity::class.java) as? MainActivity)?.handleMainAction(
                closeNotificationPanel, pageKey
            )
            // 将其他Activity全部finish
            ActivityCollector.finishAllWithoutMainActivity()
            Logger.d(
                TAG,
                "返回 MainActivity: closeNotificationPanel=$closeNotificationPanel, pageKey=$pageKey"
            )
        }
    }

    init {
        MainActivityJob = Job()
    }

    /**
     * Bound to this activity at construction: startLauncher starts services through it,
     * checkLaunchFinished starts the follow-up services, and onDestroy releases and clears it.
     */
    private val launcher: AppLauncher = AppLauncher(this)

    // 全局线程池
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // 主线程Handler
    private val mainHandler = Handler(Looper.getMainLooper())

    val mainViewModelFactory: MainViewModelFactory by lazy {
        MainViewModelFactory(
            this
        )
    }

    /**
     * Starting page keys; their size seeds REAL_COUNT, and the same list is handed to
     * CircularPagerAdapter and sets the pager's offscreen limit.
     */
    private var initShowableList = listOf("main", "thingList")

    /**
     * Count of real pages as opposed to pager positions. getRealPosition, setupIndicator and
     * adjustViewPagerPosition all divide or compare by it, and the adapter's page-count listener
     * overwrites it.
     */
    internal var REAL_COUNT: Int = initShowableList.size

    private lateinit var splashContainer: View
    private lateinit var preLogoView: ImageView
    private lateinit var logoView: VideoView
    lateinit var viewPager2: ViewPager2
    internal lateinit var indicator: CircleIndicator3
    private lateinit var slidingPaneLayout: VerticalSlidingPaneLayout
    /**
     * Pending delayed job from startShowIndicatorJob, kept so that each restart can cancel the
     * previous one.
     */
    private var indicatorDimssJob: Job? = null
    /**
     * Single slot written by runAfterLaunchFinished while launch is incomplete; a second call
     * before launch finishes replaces the first action.
     */
    private var pendingRunNotifyAction: (() -> Unit)? = null
    private lateinit var cardNotice: TopLayerCard
    private lateinit var notificationPanelManager: NotificationPanelManager
    private lateinit var backgroundImage: ImageView
    private lateinit var mainContainer: ConstraintLayout

    // 安装进度弹窗
    private var installProgressDialog: InstallProgressDialogFragment? = null

    // OTA检查完成回调
    private var otaCheckCompletionCallbackDispose: (() -> Unit)? = null

    // main绑定完成
    val mainBindCompleted = CompletableDeferred<Unit>()

    private val viewModel = GuestModeViewModel()

    /**
     * If the license check fails, this returns before setContentView, so every lateinit view and
     * the panel manager stay uninitialized for this instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "MainActivity onCreate, intent: $intent, 准备检测 license")
        if(!checkDeviceLicense(this)) {
            Log.w(TAG, "设备许可检查失败")
            return
        }
        Log.w(TAG, "设备许可检查成功")

        setContentView(R.layout.activity_main)

        savedInstanceState?.let {
            Log.d(TAG, "savedInstanceState onCreate重复触发")
        }

        preLogoView = findViewById(R.id.preLogoView)
        logoView = findViewById(R.id.logoView)
        viewPager2 = findViewById(R.id.viewPager2)
        indicator = findViewById(R.id.indicator)
        slidingPaneLayout = findViewById(R.id.slidingPaneLayout)
        splashContainer = findViewById(R.id.splashContainer)
        cardNotice = findViewById(R.id.cardNotice)
        mainContainer = findViewById(R.id.mainContainer)
        backgroundImage = findViewById(R.id.backgroundImage)

        // Must follow the findViewById calls because it touches splashContainer, preLogoView and
        // logoView; it also starts the launch coroutine.
        setupGifAnimation(savedInstanceState)

        // 初始化通知面板管理器
        notificationPanelManager = NotificationPanelManager(
            this,
            slidingPaneLayout,
            lifecycleScope,
            viewModel
        )

        // The fragment container is shown only when restoring from saved state on a device whose
        // system parameters are not yet initialized; a fresh start or an initialized device hides
        // it.
        val isSystemInited = SecureConfigManager.getBoolean("INIT_DEVICE_SYSTEM_PARAMS")
        if (savedInstanceState != null && !isSystemInited) {
            findViewById<FrameLayout>(R.id.fragmentContainer).visibility =
                View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.fragmentContainer).visibility =
                View.GONE
        }

        // Paired with stopTimeUpdate in onDestroy.
        DateTimeRepository.startTimeUpdate()

        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The pager's first child is its internal RecyclerView; turning off overscroll there
        // removes the edge effect when dragging past the ends.
        viewPager2.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        val notificationPanel = findViewById<View>(R.id.notificationPanel)
        notificationPanel.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Posted to the main looper, so the reset runs only after onCreate and the rest of the
        // current message have finished.
        mainHandler.post { notificationPanelManager.resetToInitialState() }

        // 检查启动原因，如果是从通知启动，会自动切换到相应页面
        handleIntentFlags(intent)

        // 观察 GlobalNotifyManager 的 LiveData
        GlobalNotifyManager.newMessage.observe(this) { hasNewMessage ->
            Log.d(TAG, "GlobalNotifyManager newMessage: $hasNewMessage")
            if (hasNewMessage) {
                // 显示红色圆点提示
                cardNotice.showBadge()
            } else {
                // 隐藏红色圆点
                cardNotice.hideBadge()
            }
        }

        // 启动背景图自动更新
        ScreenBackgroundManager.startBackgroundAutoUpdate(backgroundImage, this, lifecycleScope)

        // 设置关闭通知面板的回调函数
        ScreenBackgroundManager.setClosePanelFunction {
            notificationPanelManager.resetToInitialState()
        }

        // 申请所需权限
        requestPermissions(
            arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.WRITE_SETTINGS
            ), 10004
        )
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "MainActivity==> onResume, intent: $intent")

        // 确保在Activity完全显示后再移除Loading
        window.decorView.post {
            // Posting to the decor view defers the dismissal until the queued message runs, after
            // the current resume work.
            WindowManagerLoading.dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        Log.d(TAG, "onConfigurationChanged newConfig=$newConfig")
        Log.d(TAG, "onConfigurationChanged newConfig=${newConfig.orientation}")

        // Display fixes are applied before the panel manager and the pager adapter react to the
        // new configuration.
        DisplayFixUtil.fixDisplay(this)

        notificationPanelManager.onConfigurationChanged(newConfig)

        // Only a CircularPagerAdapter is told about the orientation change; before
        // onLoadMainActivity sets the adapter, the as? cast yields null and nothing happens.
        val viewPager = viewPager2
        // 检查当前适配器类型
        (viewPager.adapter as? CircularPagerAdapter)?.notifyScreenOrientationChanged()
    }

    /**
     * Cancels the shared job and shuts down the executor first; shutdown lets already queued tasks
     * finish but accepts no new ones. The isInitialized guards below cover instances whose
     * onCreate returned early on the license check.
     */
    override fun onDestroy() {
        Logger.d(TAG, "MainActivity onDestroy")
        AnomalyRecorder.record("MainActivityOnDestroy")
        MainActivityJob.cancel()
        executor.shutdown()

        // 释放Launcher相关资源
        releaseResources()

        launcher.clear()

        // 销毁消息板管理器
        MessageBoardManager.destroy()

        SceneManager.destroy()

        DeviceMonitorManager.getInstance().destroy()

        // 释放RecyclerView适配器资源
        if (this::viewPager2.isInitialized) {
            (viewPager2.adapter as? CircularPagerAdapter)?.cleanup()
        }

        DateTimeRepository.stopTimeUpdate()

        // 清理通知面板管理器资源
        if (this::notificationPanelManager.isInitialized) {
            notificationPanelManager.onDestroy()
        }

        // destroySplash runs after super.onDestroy; its own isInitialized check and try/catch let
        // it return quietly on an instance that never set splashContainer.
        super.onDestroy()
        // 最后移除启动页，避免残留
        destroySplash()
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed: ")
        // Back never finishes the home screen: the whole task moves behind the others and this
        // instance stays alive.
        moveTaskToBack(true)
    }

    private fun destroySplash() {
        try {
            if (::splashContainer.isInitialized) {
                splashContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.e(TAG, "移除启动页失败", e)
        }
    }

    /**
     * The indicator builds one dot per adapter item, and the circular adapter can have more items
     * than real pages, so dots from index REAL_COUNT onward are hidden; with REAL_COUNT 2, dots 2
     * and up disappear. The callback is removed before being added, so repeated calls, such as on
     * every page-count change, leave exactly one registration.
     */
    internal fun setupIndicator() {
        indicator.setViewPager(viewPager2)
        for (i in 0 until indicator.childCount) {
            if (i >= REAL_COUNT) {
                indicator.getChildAt(i).visibility = View.GONE
            }
        }

        // 添加 ViewPager2 页面改变监听器
        viewPager2.unregisterOnPageChangeCallback(onPageChange)
        viewPager2.registerOnPageChangeCallback(onPageChange)
    }

    /**
     * Keeps the current position inside the middle copy, positions realCount through
     * 2*realCount-1, by jumping one full cycle without animation. With REAL_COUNT 2, position 1
     * moves to 3 and position 4 moves to 2, while positions 2 and 3 are left alone. An empty or
     * missing adapter returns early.
     */
    private fun adjustViewPagerPosition() {
        if ((viewPager2.adapter?.itemCount ?: 0) == 0) return

        val currentItem = viewPager2.currentItem
        val realCount = REAL_COUNT

        // 循环模式下的位置调整
        when {
            // 如果到达前面边界，跳转到中间位置
            currentItem < realCount -> {
                val newPosition = currentItem + realCount
                Log.d(TAG, "到达前面边界：从位置 $currentItem 跳转到 $newPosition")
                viewPager2.setCurrentItem(newPosition, false)
            }
            // 如果到达后面边界，跳转到中间位置
            currentItem >= realCount * 2 -> {
                val newPosition = currentItem - realCount
                Log.d(TAG, "到达后面边界：从位置 $currentItem 跳转到 $newPosition")
                viewPager2.setCurrentItem(newPosition, false)
            }
        }
    }

    /**
     * 获取真实位置
     */
    private fun getRealPosition(position: Int): Int {
        // Maps a raw pager position onto a page index; with REAL_COUNT 2, positions 0, 2 and 4 all
        // map to 0, and 3 maps to 1.
        return position % REAL_COUNT
    }

    /**
     * 调整ViewPager2滑动灵敏度
     */
    private fun reduceViewPager2Sensitivity(viewPager: ViewPager2) {
        // Reads the private RecyclerView inside ViewPager2 and its private touch slop by
        // reflection, then triples the slop so a drag must travel three times as far before the
        // pager starts scrolling; a slop of 8 px would become 24. Any reflection failure, such as
        // a field not found, is logged and the pager keeps its default slop.
        try {
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val recyclerView = recyclerViewField.get(viewPager) as RecyclerView

            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = touchSlopField.get(recyclerView) as Int
            touchSlopField.set(recyclerView, touchSlop * 3) // 默认是1倍，这里乘以3，降低灵敏度
        } catch (e: Exception) {
            Log.e(TAG, "调整ViewPager2灵敏度失败", e)
        }
    }

    /**
     * Moves one position forward with the default smooth scroll. When no adapter is set, the -1
     * fallback makes the comparison false, so the else branch keeps the current item.
     */
    fun onNextPage() {

        val nextItem = when {
            viewPager2.currentItem < (viewPager2.adapter?.itemCount ?: -1) -> {
                viewPager2.currentItem + 1
            }
            else -> {
                viewPager2.currentItem
            }
        }

        Log.d(TAG, "onNextPage: $nextItem")
        viewPager2.setCurrentItem(nextItem)
    }

    /**
     * Moves one position back, clamped at 0, with the default smooth scroll.
     */
    fun onPrevPage() {

        val nextItem = when {
            viewPager2.currentItem > 0 -> {
                viewPager2.currentItem - 1
            }
            else -> {
                0
            }
        }

        Log.d(TAG, "onPrevPage: $nextItem")
        viewPager2.setCurrentItem(nextItem)
    }

    /**
     * 加载开关机动画
     */
    private fun setupGifAnimation(savedInstanceState: Bundle?) {
        // skipSplashOnce is a one-shot request: the splash is hidden, the animation is counted as
        // done, and the flag is cleared. Both skip paths set finishedAnimation without calling
        // checkLaunchFinished; the pager load calls it later and finds that flag already set.
        if (MainApplication.skipSplashOnce) {
            splashContainer.visibility = View.GONE
            launcherProcess.finishedAnimation = true
            CoroutineScope(Dispatchers.Default).launch {
                Log.d(TAG, "完成初始化，跳过开机动画，进入启动流程")
                startLauncher(savedInstanceState)
            }
            MainApplication.skipSplashOnce = false
            return
        }

        val isCrashed = SecureConfigManager.getBoolean("LAST_RUN_CRASHED", false)
        val wasInBackground = SecureConfigManager.getBoolean("WAS_APP_IN_BACKGROUND", false)
        Log.d(TAG, "启动动画标记位：$isCrashed $wasInBackground")
        // Both markers are cleared right after reading, so each one affects only a single start.
        SecureConfigManager.putBoolean("WAS_APP_IN_BACKGROUND", false)
        SecureConfigManager.putBoolean("LAST_RUN_CRASHED", false)
        // Only a crash combined with a background state skips the video; a crash alone or a
        // background state alone still plays it.
        if (isCrashed && wasInBackground) {
            // 说明不是正常的启动，不需要显示动画
            Logger.d(TAG, "不是正常启动，不需要显示动画")
            splashContainer.visibility = View.GONE
            launcherProcess.finishedAnimation = true
            CoroutineScope(Dispatchers.Default).launch {
                Log.d(TAG, "后台崩溃导致重启，跳过开机动画，进入启动流程")
                startLauncher(savedInstanceState)
            }
            return
        }

        // 设置预览图资源
        val preRes = VersionUtils.versionHandler(
            {
                VersionUtils.orientationHandler(
                    handleLandscape = { R.drawable.splash_landscape_pre },
                    handlePortrait = { R.drawable.splash_pre }
                )
            },
            handle195 = {
                R.drawable.splash
            },
            handle278 = {
                R.drawable.splash
            }
        )
        // The resource comes from VersionUtils.versionHandler: its first lambda picks by
        // orientation, while handle195 and handle278 both return R.drawable.splash. The !! throws
        // if versionHandler returns null.
        preLogoView.setImageResource(preRes!!)

        // 设置动画视频的URI
        val gifUri = VersionUtils.versionHandler(
            {
                VersionUtils.orientationHandler(
                    handleLandscape = {
                        Uri.parse("android.resource://$packageName/${R.raw.splash_landscape_animation}")
                    },
                    handlePortrait = {
                        Uri.parse("android.resource://$packageName/${R.raw.splash_portrait_animation}")
                    }
                )
            },
            handle195 = {
                Uri.parse("android.resource://$packageName/${R.raw.splash_animation}")
            },
            handle278 = {
                Uri.parse("android.resource://$packageName/${R.raw.splash_animation}")
            }
        )
        Logger.d(TAG, "logoView.setVideoURI")
        // The video URI is chosen the same way as the preview image, as an android.resource URI
        // pointing at a raw resource in this package.
        logoView.setVideoURI(gifUri)
        // The prepared listener can fire again when the video surface is recreated; once
        // finishedAnimation is set it returns, so the video does not restart after completion.
        logoView.setOnPreparedListener { mp ->
            Logger.d(TAG, "logoView.setOnPreparedListener 触发")
            if(launcherProcess.finishedAnimation) {
                Logger.d(TAG, "动画已播放完成，跳过 surface 重建触发的重复播放")
                return@setOnPreparedListener
            }
            // 设置动画显示
            findViewById<FrameLayout>(R.id.logoWrapper).visibility = View.VISIBLE
            val volumeInfo = SystemSettingManager.getLocalVolumeInfo()
            // Scales the video to cover the screen while keeping its aspect ratio. A video wider
            // than the screen gets the screen height and an overflowing width; otherwise it gets
            // the screen width and an overflowing height. For a 1920x1080 video on a 1280x800
            // screen, 1.78 > 1.6, so height becomes 800 and width 1422.
            val videoRatio = mp.videoWidth / mp.videoHeight.toFloat()
            val screenRatio =
                resources.displayMetrics.widthPixels / resources.displayMetrics.heightPixels.toFloat()

            val lp = logoView.layoutParams
            if (videoRatio > screenRatio) {
                lp.height = resources.displayMetrics.heightPixels
                lp.width = (lp.height * videoRatio).toInt()
            } else {
                lp.width = resources.displayMetrics.widthPixels
                lp.height = (lp.width / videoRatio).toInt()
            }
            logoView.layoutParams = lp

            // 设置播放音量
            if (!volumeInfo.bootSoundEnabled) {
                // Muted only when boot sound is off; otherwise the player keeps its default
                // volume.
                mp.setVolume(0f, 0f)
                Logger.d(TAG, "Boot sound disabled")
            }

            // Playback starts in a posted task after the new layout params are set, and the
            // preview image is hidden at the same moment.
            logoView.post {
                // 隐藏预览图
                preLogoView.visibility = View.GONE
                mp.start()
            }
        }
        Logger.d(TAG, "logoView.setOnCompletionListener")
        // This is the only place the normal path marks the animation done; checkLaunchFinished
        // then proceeds only if startLauncher and the pager load have also finished.
        logoView.setOnCompletionListener {
            launcherProcess.finishedAnimation = true
            checkLaunchFinished(savedInstanceState)
        }

        // Services start on a background thread in parallel with the video, so whichever comes
        // last, video end or pager load, opens the launch gate.
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(TAG, "进入启动流程")
            startLauncher(savedInstanceState)
        }

    }

    /**
     * Launch flags in an object shared by every instance. In this class they are only ever set to
     * true, so an instance created later in the same process starts with them already set.
     * checkLaunchFinished and runAfterLaunchFinished require all three.
     */
    data object launcherProcess {
        var finishedLauncher: Boolean = false
        var finishedAnimation: Boolean = false
        var finishedLoadMainActivity: Boolean = false
    }

    /**
     * Runs on Dispatchers.Default. With an empty license from StaticDataManager, it returns before
     * setting finishedLauncher or loading the pager, so the launch gate stays closed. A failure
     * inside startApp is logged, and launch continues as if it had succeeded.
     */
    private suspend fun startLauncher(savedInstanceState: Bundle?) {
        if (StaticDataManager.getLicense().isEmpty()) return

        // 启动应用初始化服务
        try {
            launcher.startApp()
        } catch (e: Exception) {
            Log.e(TAG, "应用初始化失败", e)
        }
        launcherProcess.finishedLauncher = true
        // 加载主页
        onLoadMainActivity(savedInstanceState)
    }

    /**
     * 加载主页
     */
    private fun onLoadMainActivity(savedInstanceState: Bundle?) {
        // Switches to the main thread because it creates the adapter and touches the pager;
        // setting finishedLoadMainActivity and checking the gate are its last steps.
        CoroutineScope(Dispatchers.Main).launch {
            // 更新REAL_COUNT为当前页面列表的大小
            REAL_COUNT = initShowableList.size

            // 使用CircularPagerAdapter实现循环滚动
            val circularAdapter = CircularPagerAdapter(this@MainActivity, viewPager2, initShowableList)
            viewPager2.adapter = circularAdapter

            // When the adapter reports a new real page count, REAL_COUNT is updated first because
            // setupIndicator and adjustViewPagerPosition both read it.
            circularAdapter.setOnPageCountChangeListener(object : CircularPagerAdapter.OnPageCountChangeListener {
                override fun onPageCountChanged(newCount: Int) {
                    Log.d(TAG, "页面数量变化: $REAL_COUNT -> $newCount, 调整当前位置")
                    REAL_COUNT = newCount

                    // 页面数量变化时，调整当前位置并重置指示器
                    viewPager2.currentItem = viewPager2.currentItem
                    setupIndicator()
                    adjustViewPagerPosition()
                    startShowIndicatorJob()
                }
            })

            // 设置离屏页面数量
            viewPager2.offscreenPageLimit = initShowableList.size

            // 调整ViewPager2滑动灵敏度
            reduceViewPager2Sensitivity(viewPager2)

            setupIndicator()

            launcherProcess.finishedLoadMainActivity = true
            checkLaunchFinished(savedInstanceState)
        }
    }

    /**
     * Works as a debounce: every call cancels the pending job and schedules
     * showIndicatorOnPageSelected on the main thread 3000 ms later. It therefore runs only after 3
     * s without another page selection or count change.
     */
    private fun startShowIndicatorJob() {
        indicatorDimssJob?.cancel()
        indicatorDimssJob = CoroutineScope(Dispatchers.Default).launch {
            delay(3000)
            withContext(Dispatchers.Main) {
                showIndicatorOnPageSelected()
            }
        }
    }

    private fun showWelcomeFragment(savedInstanceState: Bundle?) {
        // Opens SetupActivity only on a fresh creation; a recreation from saved state relies on
        // the restored fragment stack instead.
        if (savedInstanceState == null) {
            startActivity(
                Intent(
                    this,
                    SetupActivity::class.java
                )
            )
        } else {
            Log.d(TAG, "showWelcomeFragment() 恢复Fragment堆栈")
            return
        }
    }

    /**
     * Registered by setupIndicator, which removes any earlier registration first.
     */
    private val onPageChange = object : ViewPager2.OnPageChangeCallback() {

        private lateinit var recyclerView: RecyclerView
        // Raw pager position of the previously selected page. It is -1 before the first selection
        // and matches no view holder, so the first call only shows the new page.
        private var currentPosition = -1

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if(!::recyclerView.isInitialized){
                // Cached on first use; ViewPager2 keeps its RecyclerView as its first child.
                recyclerView = viewPager2.getChildAt(0) as RecyclerView
            }
            // The indicator below receives this real index, so with REAL_COUNT 2, positions 1 and
            // 3 both mark dot 1.
            val realPosition = getRealPosition(position)
            val showablePannels = PannelsRepository.getShowablePannels()

            Log.d(TAG, "onPageSelected 上一个分屏 index:${currentPosition} name:${showablePannels.getOrNull(currentPosition)}")
            Log.d(TAG, "onPageSelected 当前分屏 index:${realPosition} name:${showablePannels.getOrNull(realPosition)}")
            // currentPosition and position both hold raw pager positions, so the previous and
            // current view holders are looked up with the same index base.
            val previousPage = recyclerView.findViewHolderForAdapterPosition(currentPosition) as? SplitScreenPageLifecycle
            val currentPage = recyclerView.findViewHolderForAdapterPosition(position) as? SplitScreenPageLifecycle
            // Hide is called before show, so the outgoing page's callback always comes before the
            // incoming one's. Holders that are not bound at that position, or are not
            // SplitScreenPageLifecycle, come back null and are skipped.
            previousPage?.onPageHide()
            currentPage?.onPageShow()

            currentPosition = position
            // 使用带动画的指示器更新
            indicator.animatePageSelected(realPosition)

            // Launched as a separate main-thread coroutine, so the notification runs after this
            // callback returns.
            CoroutineScope(Dispatchers.Main).launch {
                DeviceStatusRefreshManager.notifyPageSelected(this@MainActivity)
            }

            startShowIndicatorJob()
        }
    }

    /**
     * 释放Launcher初始化时创建的服务资源
     */
    private fun releaseResources() {
        // Errors while releasing are logged, so onDestroy carries on with the rest of its
        // teardown.
        try {
            launcher.releaseServices()
        } catch (e: Exception) {
            Log.e(TAG, "释放资源时发生错误", e)
        }
    }

    /**
     * 切换到指定页面
     * @param pageKey 页面键值
     * @param smoothScroll 是否平滑滚动
     */
    fun switchToPage(pageKey: String, smoothScroll: Boolean = false) {
        try {
            Log.d(TAG, "switchToPage: 页面键值=$pageKey")
            val adapter = viewPager2.adapter as? CircularPagerAdapter
            // Before onLoadMainActivity assigns the adapter, for example when onCreate's intent
            // extras are handled early, there is nothing to switch and the call returns.
            if (adapter == null) {
                Logger.d(TAG, "适配器为空，无法切换页面")
                return
            }

            // getPagePosition maps the key to a pager position; a negative result means the key is
            // not in the current page list, and nothing moves. Without smoothScroll, the pager
            // jumps directly.
            val pagePosition = adapter.getPagePosition(pageKey)
            if (pagePosition < 0) {
                Logger.e(TAG, "未找到页面: $pageKey，在当前页面列表中")
                return
            }

            Logger.d(TAG, "切换到页面: $pageKey，位置: $pagePosition")
            viewPager2.setCurrentItem(pagePosition, smoothScroll)
        } catch (e: Exception) {
            // Any exception while switching is logged and swallowed.
            Logger.d(TAG, "切换页面失败 $e")
        }
    }

    /**
     * 打开fragment
     */
    fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()

        // replace plus addToBackStack lets closeFragment's popBackStack restore the previous
        // fragment; the container is made visible because onCreate may have hidden it.
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(null)
        transaction.commit()

        findViewById<FrameLayout>(R.id.fragmentContainer).visibility =
            View.VISIBLE
    }

    /**
     * 关闭fragment
     */
    fun closeFragment() {
        // Hides the container before popping. popBackStack is asynchronous, so the fragment is
        // removed after this returns.
        findViewById<FrameLayout>(R.id.fragmentContainer).visibility =
            View.GONE
        supportFragmentManager.popBackStack()
    }

    /**
     * 启动WebShortcutEditActivity
     * @param webShortcut 要启动Activity的数据对象
     */
    private fun launchWebShortcutEditActivity(webShortcut: WebShortcutInfo) {
        try {
            // 移除主线程Handler中待处理的任务
            mainHandler.removeCallbacksAndMessages(null)

            // Clearing the handler drops every queued task, including posted handleMainAction work
            // and the LaunchAppSelectFragment check.
            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                putExtra("action", "add")
                putExtra("webShortcut", webShortcut)
            }

            // 使用淡入淡出动画启动
            startActivity(
                intent, ActivityOptions.makeCustomAnimation(
                    this, android.R.anim.fade_in, android.R.anim.fade_out
                ).toBundle()
            )

        } catch (e: Exception) {
            // The fallback builds the same intent with the same extras and starts it without the
            // fade animation.
            Log.e("AppLauncher", "优化启动失败，使用常规方式", e)
            // 回退到常规启动方式
            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                putExtra("action", "add")
                putExtra("webShortcut", webShortcut)
            }
            startActivity(intent)
        }
    }

    /**
     * 统一处理Activity切换和数据传递的函数
     * @param closeNotificationPanel 是否强制关闭通知面板
     * @param pageKey 需要切换到的页面键值
     */
    private fun handleMainAction(
        closeNotificationPanel: Boolean?, pageKey: String?
    ) {
        // The work is posted to the main looper, so it can be called from any thread, and the
        // panel reset always comes before the page switch. A null or false closeNotificationPanel
        // leaves the panel as it is, and a null pageKey leaves the page.
        mainHandler.post {
            closeNotificationPanel?.let { close ->
                Log.d(TAG, "是否强制关闭通知面板: $close")
                if (close) {
                    // 强制关闭通知面板
                    notificationPanelManager.resetToInitialState()
                }
            }
            pageKey?.let { key ->
                Log.d(TAG, "切换到指定页面: $key")
                // 切换到指定页面
                switchToPage(key)
            }
        }
    }

    /**
     * 处理启动标识
     */
    private fun handleIntentFlags(intent: Intent?) {
        // A null intent does nothing; a missing CLOSE_NOTIFICATION_PANEL extra reads as false, and
        // a missing PAGE_KEY reads as null.
        intent?.let {
            handleMainAction(
                closeNotificationPanel = it.getBooleanExtra(CLOSE_NOTIFICATION_PANEL, false),
                pageKey = it.getStringExtra(PAGE_KEY),
            )
        }
    }

    /**
     * 重写 onNewIntent 方法来处理启动标识
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "接收到新的Intent: $intent")
        // setIntent replaces the stored intent, so later reads of intent, such as the onResume
        // log, see the newest one.
        setIntent(intent)
        handleIntentFlags(intent)
    }

    /**
     * 显示安装进度弹窗
     */
    internal fun showInstallProgressDialog() {
        // Reuses one dialog instance and shows it only if it is not already added, so repeated
        // calls do not stack dialogs under the install_progress tag.
        if (installProgressDialog == null) {
            installProgressDialog = InstallProgressDialogFragment()
        }

        if (!installProgressDialog!!.isAdded) {
            installProgressDialog!!.show(supportFragmentManager, "install_progress")
        }
    }

    /**
     * 更新安装进度
     */
    suspend fun updateInstallProgress(percent: Int) {
        // Hops to the main thread so background coroutines can report progress; if no dialog
        // exists, the update is dropped.
        withContext(Dispatchers.Main) {
            installProgressDialog?.setProgress(percent)
        }
    }

    /**
     * 在启动完成后运行动作，若未完成启动，则暂存动作
     */
    private fun runAfterLaunchFinished(action: () -> Unit) {
        // Runs the action at once only when all three launch flags are set. Otherwise the action
        // is stored for checkLaunchFinished, which runs it only on an initialized device after the
        // version check passes.
        if (launcherProcess.finishedLauncher && launcherProcess.finishedAnimation && launcherProcess.finishedLoadMainActivity) {
            Log.d(TAG, "已启动 ---> 开始执行")
            action()
        } else {
            Log.d(TAG, "启动中 ---> 暂存动作")
            pendingRunNotifyAction = action
        }
    }

    /**
     * 关闭安装进度弹窗
     */
    fun dismissInstallProgressDialog() {
        // Clearing the reference makes the next showInstallProgressDialog create a fresh dialog.
        installProgressDialog?.dismiss()
        installProgressDialog = null
    }

    /**
     * 检测所有启动项是否完成，并启动后续任务。
     */
    private fun checkLaunchFinished(savedInstanceState: Bundle?) {
        // Called from the video completion listener and from onLoadMainActivity. Both calls may
        // reach here, and only a call that finds all three flags set does the post-launch work.
        Logger.d(TAG, "checkLaunchFinished begin ${launcherProcess}")
        // 若所有动画/应用/主页都已完成，则隐藏启动页并继续启动剩余服务。
        if (launcherProcess.finishedLauncher && launcherProcess.finishedAnimation && launcherProcess.finishedLoadMainActivity) {
            CoroutineScope(Dispatchers.Main).launch {// 确保主页与 Service 已完成绑定
                // Nothing in this class completes mainBindCompleted; runCatching swallows a failed
                // await, so launch still proceeds.
                runCatching {
                    mainBindCompleted.await()
                }
                // 判断是否 初始化系统设置
                val isSystemInited = SecureConfigManager.getBoolean("INIT_DEVICE_SYSTEM_PARAMS")
                // On a device without initialized system parameters, the setup screen opens first
                // and the splash stays for another 3 s before being hidden.
                if (!isSystemInited) {
                    // 展示初始化向导界面
                    showWelcomeFragment(savedInstanceState)
                    // 等待 3s 再移除闪屏页
                   delay(3000)
                }
                // 隐藏  闪屏页，避免残留
                Logger.d(TAG, "隐藏动画")
                // Alpha 0 and GONE hide the splash; logoView is then removed from its FrameLayout
                // parent, and the log that follows reports the parent after removal.
                splashContainer.alpha = 0f
                splashContainer.visibility = View.GONE
                (logoView.parent as? FrameLayout)?.removeView(logoView)
                Logger.e(TAG, "after remove parent=${logoView.parent}")

                //结束启动页
                GlobalNotifyManager.setLaunchFinished()

                // 系统设置是否初始化
                if (isSystemInited) {
                    // A failed version check returns from the coroutine. That also skips the
                    // pending action, launcher.startAfterGifAndLauncher, the indicator job and the
                    // app-selection check below.
                    val check = EnvManager.checkVersion(
                        this@MainActivity, supportFragmentManager, lifecycleScope
                    )
                    if (!check) {
                        Logger.d(TAG, "环境不符合预期，不继续往下执行 ")
                        return@launch
                    }

                    // The stored action runs once and is then cleared.
                    pendingRunNotifyAction?.let {
                        it()
                        pendingRunNotifyAction = null
                    }
                    // The environment check runs in its own coroutine, so this launch continues
                    // without waiting for it.
                    CoroutineScope(Dispatchers.Main).launch {
                        // 启动后执行环境检测
                        this@MainActivity.checkTermuxEnvOnLaunch()
                    }
                    // 检测老版本文件
                    EnvManager.checkOldFile(this@MainActivity)
                }

                // 启动后续服务
                launcher.startAfterGifAndLauncher()

                // 启动指示器定时任务
                startShowIndicatorJob()
                // Posted, so the launch-app check runs after the current main-thread work,
                // including the rest of this coroutine step.
                mainHandler.post {
                    LaunchAppSelectFragment.checkLaunchAppSet(this@MainActivity, lifecycleScope)
                }
            }
        }
    }
}
