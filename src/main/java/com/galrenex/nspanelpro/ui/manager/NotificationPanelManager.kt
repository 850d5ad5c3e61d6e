/*
 * Builds and drives the pull-down card grid inside a vertical sliding pane. At construction it
 * finds its cards in the pane's GridLayout, lays them out, themes them and passes their actions to
 * observeGuestModeCards for click binding. It then schedules two warm-up passes on the main
 * looper, at 500 ms and 1000 ms. Column count and card sizing come from screen size, orientation
 * and the current theme, and a configuration change must rerun both because the column pass
 * replaces each card's layout params. The owner calls onConfigurationChanged on rotation and
 * onDestroy when done, which stops the background executor and drops queued callbacks.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OTAHelper
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.service.accessibility.BackButtonService
import com.galrenex.nspanelpro.ui.activity.camera.CameraListActivity
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.TopLayerCard
import com.galrenex.nspanelpro.ui.layout.TopLayerIndicator
import com.galrenex.nspanelpro.ui.layout.VerticalSlidingPaneLayout
import com.galrenex.nspanelpro.ui.toplayer.SettingActivity
import com.galrenex.nspanelpro.ui.toplayer.add_device.AddDeviceActivity
import com.galrenex.nspanelpro.ui.toplayer.alarm.AlarmActivity
import com.galrenex.nspanelpro.ui.toplayer.app_list.AppListActivity
import com.galrenex.nspanelpro.ui.toplayer.bind_gateway.BindGatewayActivity
import com.galrenex.nspanelpro.ui.toplayer.matter_bridge.MatterBridgeActivity
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageCenterActivity
import com.galrenex.nspanelpro.ui.toplayer.screen_background.ChangeScreenBackgroundActivity
import com.galrenex.nspanelpro.ui.toplayer.web_shortcut.WebShortcutActivity
import com.galrenex.nspanelpro.ui.viewmodel.GuestModeViewModel
import com.galrenex.nspanelpro.ui.viewmodel.TopLayerViewModel
import com.galrenex.nspanelpro.utils.ImageResProvider.TopLayerCardIcon
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.BuildConfig
import com.veltaFen.R
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.launch

/**
 * 通知面板管理器，用于管理通知面板的显示和交互
 */
class NotificationPanelManager(
    internal val context: AppCompatActivity,
    internal val slidingPaneLayout: VerticalSlidingPaneLayout,
    private val lifecycleScope: LifecycleCoroutineScope,
    internal val guestModeViewModel: GuestModeViewModel
) {
    companion object {
        private const val TAG = "NotificationPanelManager"
    }
    /**
     * These lookups run at construction, so slidingPaneLayout must already contain every id used
     * by these fields; a missing id makes the non-null assignment throw a NullPointerException
     * before init runs.
     */
    private val menuLayout: GridLayout = slidingPaneLayout.findViewById(R.id.gridLayout)
    private val scrollView: NestedScrollView = slidingPaneLayout.findViewById(R.id.scrollView)
    /**
     * These are the two header cards. updateGridLayoutColumns gives either of them the cell at row
     * 0, column 0 instead of a cell derived from its child index.
     */
    internal var cardAddDevice: TopLayerCard = menuLayout.findViewById(R.id.cardAddDevice)
    internal var cardBindGateway: TopLayerCard = menuLayout.findViewById(R.id.cardBindGateway)
    private var cardNotice: TopLayerCard = menuLayout.findViewById(R.id.cardNotice)
    private var cardAlarmClock: TopLayerCard = menuLayout.findViewById(R.id.cardAlarmClock)
    private var cardSubject: TopLayerCard = menuLayout.findViewById(R.id.cardSubject)
    private var cardCamera: TopLayerCard = menuLayout.findViewById(R.id.cardCamera)
    private var cardZ2M: TopLayerCard = menuLayout.findViewById(R.id.cardZ2M)
    private var cardLocalWeb: TopLayerCard = menuLayout.findViewById(R.id.cardLocalWeb)
    private var cardOta: TopLayerCard = menuLayout.findViewById(R.id.cardOta)
    private var cardROM: TopLayerCard = menuLayout.findViewById(R.id.cardROM)
    private var cardSettings: TopLayerCard = menuLayout.findViewById(R.id.cardSettings)
    private var cardMatterBridge: TopLayerCard = menuLayout.findViewById(R.id.cardMatterBridge)
    private var fDroid: TopLayerCard = menuLayout.findViewById(R.id.fDroid)
    private var appList: TopLayerCard = menuLayout.findViewById(R.id.appList)
    private var topLayerIndicator: TopLayerIndicator = slidingPaneLayout.findViewById(R.id.topLayerIndicator)
    /**
     * This single background thread is used only by preloadSettingActivity for layout inflation;
     * after onDestroy shuts it down, execute rejects new tasks.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Posts the delayed warm-ups and the resource lookups onto the main thread; onDestroy clears
     * everything still queued on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Obtained lazily from the activity's ViewModelStore, so other code in the same activity
     * asking for this type gets the same instance; its currentTheme string drives icons, card
     * sizes and the indicator style.
     */
    val topLayerViewModel: TopLayerViewModel by context.viewModels()
    /**
     * setupNotificationPanel runs synchronously during construction, while the two warm-ups run on
     * later main-looper turns: notification items at 500 ms, then the setting resources at 1000
     * ms. Both are dropped if onDestroy runs before they fire.
     */
    init {
        // 初始化通知面板
        setupNotificationPanel()

        // 延迟预热通知面板
        mainHandler.postDelayed({
            preloadNotificationPanel()
        }, 500)

        // 预热设置界面
        mainHandler.postDelayed({
            preloadSettingActivity()
        }, 1000)
    }

    private fun setupNotificationPanel() {
        // The pane is reset to its initial state before the grid is rebuilt.
        slidingPaneLayout.resetToInitialState()
        slidingPaneLayout.setScrollableChild(scrollView)
        // 初始化 GridLayout 列数
        val currentConfig = context.resources.configuration
        // Columns must be set before theming, because updateGridLayoutColumns gives each card
        // fresh LayoutParams and updateGridLayoutTheme then writes heights and margins into those
        // same params.
        updateGridLayoutColumns(currentConfig)
        updateGridLayoutTheme(topLayerViewModel.currentTheme)
        slidingPaneLayout.setPanelSlideListener(object : SlidingPaneLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
            }

            override fun onPanelOpened(panel: View) {
            }

            override fun onPanelClosed(panel: View) {
            }
        })

        // 设置各个通知项
        setupNotificationItems()
    }

    /**
     * 处理配置变化
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        // 更新 GridLayout 列数
        updateGridLayoutColumns(newConfig)
        // Theming is posted to the grid's queue so it runs after this call returns, on the
        // LayoutParams just created by updateGridLayoutColumns. Without it, the new params would
        // keep their 8 px margins and default wrap-content height.
        menuLayout.post {
            updateGridLayoutTheme(topLayerViewModel.currentTheme)
        }
    }

    /**
     * 根据屏幕方向和尺寸更新 GridLayout 列数
     */
    private fun updateGridLayoutColumns(config: Configuration) {
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Example: a panel that is not 4-inch gets 2 columns in portrait and 3 in landscape, while
        // a 4-inch panel gets 3 in either orientation.
        val columns = if (VersionUtils.is4InchScreen() || isLandscape) 3 else 2

        // 获取所有子视图
        val views = mutableListOf<View>().apply {
            // Children are copied out first because removeAllViews empties the list they are read
            // from; re-adding them in the same order keeps each card's index, which decides its
            // cell below.
            for (i in 0 until menuLayout.childCount) {
                add(menuLayout.getChildAt(i))
            }
        }
        // 清除所有现有视图
        menuLayout.removeAllViews()
        // 设置新的列数
        menuLayout.columnCount = columns

        // 重新计算布局
        views.forEachIndexed { index, view ->
            val layoutParams = GridLayout.LayoutParams().apply {
                width = 0 // 让 GridLayout 根据列数自动计算
                // 计算行号和列号
                val row: Int
                val column: Int
                // 头部卡片固定在第一行第一列
                if (
                    view.id == R.id.cardAddDevice
                    || view.id == R.id.cardBindGateway
                ) {
                    // Both header cards are pinned to the same cell, row 0, column 0, whatever
                    // their position among the children.
                    row = 0
                    column = 0
                    columnSpec = GridLayout.spec(column, 1f)
                    rowSpec = GridLayout.spec(row)
                } else {
                    // Other cards are placed by child index minus one. Example: the child at index
                    // 5 gets contentIndex 4, which is row 2, column 0 with 2 columns and row 1,
                    // column 1 with 3 columns.
                    val contentIndex = index - 1
                    row = contentIndex / columns
                    column = contentIndex % columns
                    columnSpec = GridLayout.spec(column, 1f) // 使用权重确保均匀分布
                    rowSpec = GridLayout.spec(row)
                }
                // 设置统一的间距
                setMargins(8, 8, 8, 8)
            }
            // 添加视图到布局
            menuLayout.addView(view, layoutParams)
        }
    }

    /**
     * 更新 4 寸屏网格布局的主题样式
     * @param isClassicLayout 是否为经典布局 [true-经典布局，false-新风格布局]
     */
    private fun update4InchGridLayoutTheme(isClassicLayout: Boolean) {
        // On the 4-inch screen both styles share 30 dp bottom padding, 8 dp below each card, 4 dp
        // on either side of it and 18 sp titles. The classic style uses 19 dp side padding,
        // shorter 120 dp cards, larger 56 dp icons and radius 12; the new style uses 6 dp, 130 dp,
        // 46 dp and radius 20.
        handleLayoutChange(
            paddingTop = 0,
            paddingBottom = UICoverUtils.dpToIntPx(30f),
            paddingHorizontal = UICoverUtils.dpToIntPx(if (isClassicLayout) 19f else 6f),
            cardHeight = UICoverUtils.dpToIntPx(if (isClassicLayout) 120f else 130f),
            cardBottom = UICoverUtils.dpToIntPx(8f),
            cardHorizontal = UICoverUtils.dpToIntPx(4f),
            iconSize = UICoverUtils.dpToIntPx(if (isClassicLayout) 56f else 46f),
            textSizeSp = 18f,
            cornerRadius = if (isClassicLayout) 12f else 20f
        )
    }

    /**
     * 更新 4.7 寸屏网格布局的主题样式
     * @param isClassicLayout 是否为经典布局 [true-经典布局，false-新风格布局]
     */
    private fun update47InchGridLayoutTheme(isClassicLayout: Boolean) {
        // On the 4.7-inch screen the classic style is roomier: 20 dp top padding, 200 dp cards, 24
        // dp gaps below and 23 dp on each side, and 90 dp icons. The new style uses no top
        // padding, 163 dp cards, 12 dp and 6 dp gaps and 68 dp icons, with 28 sp titles in both.
        handleLayoutChange(
            paddingTop = if (isClassicLayout) UICoverUtils.dpToIntPx(20f) else 0,
            paddingBottom = UICoverUtils.dpToIntPx(30f),
            paddingHorizontal = if (isClassicLayout) UICoverUtils.dpToIntPx(19f) else UICoverUtils.dpToIntPx(6f),
            cardHeight = UICoverUtils.dpToIntPx(if (isClassicLayout) 200f else 163f),
            cardBottom = if (isClassicLayout) UICoverUtils.dpToIntPx(24f) else UICoverUtils.dpToIntPx(12f),
            cardHorizontal = if (isClassicLayout) UICoverUtils.dpToIntPx(23f) else UICoverUtils.dpToIntPx(6f),
            iconSize = UICoverUtils.dpToIntPx(if (isClassicLayout) 90f else 68f),
            textSizeSp = 28f,
            cornerRadius = if (isClassicLayout) 12f else 20f
        )
    }

    /**
     * 设置 GridLayout 内各个子项的样式
     * @param paddingTop GridLayout 的上边距
     * @param paddingBottom GridLayout 的下边距
     * @param paddingHorizontal GridLayout 的左右水平内边距
     * @param cardHeight 卡片高度（统一应用所有子项）
     * @param cardBottom 卡片距离下方的距离（单位：px）
     * @param cardHorizontal 卡片距离水平方向左右的距离（单位：px）
     * @param iconSize 卡片中心图标尺寸（单位：px）
     * @param textSizeSp 卡片文本尺寸
     * @param cornerRadius 卡片圆角半径
     */
    private fun handleLayoutChange(
        paddingTop: Int,
        paddingBottom: Int,
        paddingHorizontal: Int,
        cardHeight: Int,
        cardBottom: Int,
        cardHorizontal: Int,
        iconSize: Int,
        textSizeSp: Float,
        cornerRadius: Float
    ) {
        // Padding goes on the grid itself, equal on left and right. The card values are written
        // into each child's existing LayoutParams, replacing the uniform 8 px margins from
        // updateGridLayoutColumns, and topMargin is zeroed so vertical spacing comes only from
        // bottomMargin.
        menuLayout.setPadding(
            paddingHorizontal,
            paddingTop,
            paddingHorizontal,
            paddingBottom
        )
        // 遍历所有子视图并处理
        for (view in menuLayout.children) {
            // 处理 GridLayout 子项的布局参数
            (view.layoutParams as? GridLayout.LayoutParams)?.apply {
                leftMargin = cardHorizontal
                topMargin = 0
                rightMargin = cardHorizontal
                bottomMargin = cardBottom
                height = cardHeight
            }
            // 非 TopLayerCard 类型不进行赋值
            if (view !is TopLayerCard) continue
            // 设置图标尺寸
            view.setIconSize(iconSize, iconSize)
            // 设置圆角半径
            view.radius = cornerRadius
            // 设置文字样式
            view.setTitleTextSize(textSizeSp)
        }
    }

    /**
     * 更新 GridLayout 中各项的图标样式
     * @param theme 主题
     */
    internal fun updateGridLayoutTheme(theme: String) {
        // The theme name is turned into one style flag, which feeds both the size pass and the
        // indicator.
        val isClassicLayout: Boolean = ThemeRepository.isClassicLayout(theme)
        // VersionUtils.inchHandler decides which of the two size sets is applied.
        VersionUtils.inchHandler(handle4Inch = {
            update4InchGridLayoutTheme(isClassicLayout)
        }, handle47Inch = {
            update47InchGridLayoutTheme(isClassicLayout)
        })
        // 批量替换图标
        for ((v, r) in mapOf(
            cardAddDevice to TopLayerCardIcon.AddDevice,
            cardBindGateway to TopLayerCardIcon.BindGateway,
            cardNotice to TopLayerCardIcon.Message,
            cardAlarmClock to TopLayerCardIcon.Clock,
            cardSubject to TopLayerCardIcon.Theme,
            cardCamera to TopLayerCardIcon.Camera,
            cardMatterBridge to TopLayerCardIcon.MatterBridge,
            cardSettings to TopLayerCardIcon.Setting,
            fDroid to TopLayerCardIcon.FDroid,
            appList to TopLayerCardIcon.AppList
        )) {
            // Each card's icon resource is chosen per theme by getByTheme; cardZ2M, cardLocalWeb,
            // cardOta and cardROM are not in the map and keep the icon they already have.
            v.setIconRes(r.getByTheme(theme))
        }
        topLayerIndicator.changeTheme(isClassicLayout)
    }

    /**
     * 设置通知面板的各个交互项
     */
    private fun setupNotificationItems() {
        // Each flag is read by reflection as a static boolean field of BuildConfig, so the code
        // compiles even when a build lacks the field. At run time the lookup then throws into the
        // catch, which logs the error and yields false.
        val showZ2m = try { BuildConfig::class.java.getField("SHOW_Z2M_INSTALLATION").getBoolean(null).also {
            Logger.i(TAG, "是否显示 z2m 入口 $it")
        } } catch (e: Exception) { false.also { Logger.e(TAG, "是否显示 z2m 入口 访问失败：$e") } }
        val showRom = try { BuildConfig::class.java.getField("SHOW_ROM_INSTALLATION").getBoolean(null).also {
            Logger.i(TAG, "是否显示 ROM 入口 $it")
        } } catch (e: Exception) { false.also { Logger.e(TAG, "是否显示 ROM 入口 访问失败：$e") } }
        val showOta = try { BuildConfig::class.java.getField("SHOW_CHECK_OTA").getBoolean(null).also {
            Logger.i(TAG, "是否显示 检查ota $it")
        } } catch (e: Exception) { false.also { Logger.e(TAG, "是否显示 检查ota 访问失败：$e") } }
        // This is the same lookup without the success log; only a failure is logged.
        val showLocalWeb = try { BuildConfig::class.java.getField("SHOW_LOCAL_WEB_INSTALLATION").getBoolean(null) } catch (e: Exception) {
            false.also { Logger.e(TAG, "是否显示本地网页安装入口 访问失败：$e") }
        }
        // Flags only ever make a card visible; a false flag leaves whatever visibility the layout
        // already gave it.
        if (showZ2m) cardZ2M.visibility = View.VISIBLE
        if (showLocalWeb) cardLocalWeb.visibility = View.VISIBLE
        if (showOta) cardOta.visibility = View.VISIBLE
        if (showRom) cardROM.visibility = View.VISIBLE
        // In guest mode the click binding below runs action only for cards whose needGuestModeCheck
        // is false; the others show the visitor tip.
        val cardConfigs = listOf(
            CardConfig(R.id.cardAddDevice, { launchAddDeviceActivity() }),
            CardConfig(R.id.cardBindGateway, { launchBindGatewayActivity() }),
            CardConfig(R.id.cardNotice, { launchMessageActivity() }, needGuestModeCheck = false),
            CardConfig(R.id.cardAlarmClock, { launchAlarmActivity() }),
            CardConfig(R.id.cardSubject, { launchThemeActivity() }),
            CardConfig(R.id.cardCamera, { launchCameraListActivity() }),
            CardConfig(R.id.cardMatterBridge, { launchMatterBridgeActivity() }),
            CardConfig(R.id.cardSettings, { launchSettingActivity() }, needGuestModeCheck = false),
            CardConfig(R.id.cardZ2M, { lifecycleScope.launch { showToast("正在准备 z2m 安装") } }),
            CardConfig(R.id.cardLocalWeb, { lifecycleScope.launch { showToast("正在准备本地网页安装") } }),
            CardConfig(R.id.cardOta, { lifecycleScope.launch { Log.d(TAG, "检查 OTA") } }),
            CardConfig(R.id.cardROM, {
                // The ROM card checks for an update archive at a fixed shared-storage path and
                // always reports in a toast whether it exists. It calls OTAHelper.installROM only
                // when the file is present.
                val exists = File("/storage/emulated/0/temp_update.zip").exists()
                val noticeText = "准备安装 ROM，当前 ROM 安装包是否存在： $exists"
                Toast.makeText(context, noticeText, Toast.LENGTH_SHORT).show()
                if (exists) OTAHelper.installROM(context)
            }),
            CardConfig(R.id.fDroid, { lifecycleScope.launch { launchFDroidApp() } }),
            CardConfig(R.id.appList, { lifecycleScope.launch { launchAppListActivity() } })
        )

        // 并发启动多个协程（共用一个父 Job，结构化并发）
        lifecycleScope.launch {
            // 绑定卡片点击事件
            launch { observeGuestModeCards(this@NotificationPanelManager, cardConfigs) }
            // 同步网格主题
            launch { updateGridLayoutTheme(topLayerViewModel.currentTheme) }
            // 同步指示器主题
            launch { topLayerIndicator.changeTheme(ThemeRepository.isClassicLayout(topLayerViewModel.currentTheme)) }
        }
    }

    /**
     * 显示一条不带图标的普通 Toast 提示信息。
     *
     * @param message 提示文本内容，将直接显示在屏幕中。
     */
    internal fun showToast(message: String) {
        // The z2m and local-web card actions use this; it goes through GlobalToasty rather than
        // the plain Toast used by the ROM card.
        GlobalToasty.getInstance(context).showNormalWithoutIcon(message)
    }

    /**
     * 启动 Matter Bridge 界面
     */
    private fun launchMatterBridgeActivity() {
        // Starts the bridge screen with default intent flags; a failure to start is logged, not
        // rethrown.
        try {
            val intent = Intent(context, MatterBridgeActivity::class.java)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动 Matter Bridge 页面失败", e)
        }
    }

    /**
     * 启动设置界面
     */
    private fun launchSettingActivity() {
        // This stays reachable in guest mode because its CardConfig sets needGuestModeCheck to
        // false. NO_ANIMATION skips the transition, and CLEAR_TOP finishes the activities above an
        // existing instance in this task instead of stacking another one.
        try {
            val intent = Intent(context, SettingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动设置页面失败", e)
        }
    }

    /**
     * 启动 F-Droid 应用程序。
     */
    internal suspend fun launchFDroidApp() {
        try {
            // The back-button service is started first, before F-Droid is brought to the front.
            BackButtonService.startBackButtonService(context)
            // 尝试启动 F-Droid
            val intent: Intent? = context.packageManager.getLaunchIntentForPackage("org.fdroid.fdroid")
            // 清除其他返回栈
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // getLaunchIntentForPackage returns null when F-Droid is not installed, so the flags
            // are added through safe calls. When an intent exists, NEW_TASK plus CLEAR_TASK
            // launches F-Droid into a task cleared of its earlier activities, and any exception in
            // this block is logged.
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent?.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "launchFDroidApp 失败", e)
        }
    }

    /**
     * 启动 App 列表界面。
     */
    internal fun launchAppListActivity() {
        // The appList card reaches this from a lifecycleScope coroutine; it uses the same flag
        // pair as the setting screen, and failures are only logged.
        try {
            val intent = Intent(context, AppListActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动 APP 列表页面失败", e)
        }
    }

    /**
     * 启动Web快捷方式界面
     */
    private fun launchWebShortcutActivity() {
        try {
            val intent = Intent(context, WebShortcutActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动Web快捷方式页面失败", e)
        }
    }

    /**
     * 启动添加设备界面
     */
    private fun launchAddDeviceActivity() {
        // The start is dispatched through lifecycleScope on the main thread, so it does not run
        // once the activity's lifecycle has been destroyed.
        lifecycleScope.launch {
            val intent = Intent(context, AddDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 启动绑定网关界面
     */
    private fun launchBindGatewayActivity() {
        // This uses the same dispatch as launchAddDeviceActivity, with default intent flags.
        lifecycleScope.launch {
            val intent = Intent(context, BindGatewayActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 启动消息中心界面
     */
    private fun launchMessageActivity() {
        // Like settings, this opens in guest mode too, since its CardConfig sets
        // needGuestModeCheck to false.
        try {
            val intent = Intent(context, MessageCenterActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动消息中心失败", e)
        }
    }

    /**
     * 启动主题设置界面
     */
    private fun launchThemeActivity() {
        try {
            val intent = Intent(context, ChangeScreenBackgroundActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动主题设置页面失败", e)
        }
    }

    /**
     * 启动闹钟设置界面
     */
    private fun launchAlarmActivity() {
        try {
            val intent = Intent(context, AlarmActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动闹钟页面失败", e)
        }
    }

    /**
     * 启动摄像头列表界面
     */
    private fun launchCameraListActivity() {
        try {
            val intent = Intent(context, CameraListActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动摄像头列表页面失败", e)
        }
    }

    /**
     * 关闭面板（收起）
     */
    fun closePanel() {
        slidingPaneLayout.closePane()
    }

    /**
     * 重置到初始状态
     */
    fun resetToInitialState() {
        // Delegates to the pane; the same reset is also the first step of setupNotificationPanel.
        slidingPaneLayout.resetToInitialState()
    }

    /**
     * 预热通知面板
     */
    private fun preloadNotificationPanel() {
        Log.d(TAG, "开始预热通知面板...")

        // 预热各个通知项的视图
        slidingPaneLayout.findViewById<View>(R.id.notificationPanel)
        // The results of these lookups are discarded; a missing id simply returns null here and
        // does not throw.
        slidingPaneLayout.findViewById<View>(R.id.timeText)
        slidingPaneLayout.findViewById<View>(R.id.cardAddDevice)
        slidingPaneLayout.findViewById<View>(R.id.cardBindGateway)
        slidingPaneLayout.findViewById<View>(R.id.cardNotice)
        slidingPaneLayout.findViewById<View>(R.id.cardAlarmClock)
        slidingPaneLayout.findViewById<View>(R.id.cardSubject)
        slidingPaneLayout.findViewById<View>(R.id.cardCamera)
        slidingPaneLayout.findViewById<View>(R.id.cardMatterBridge)
        slidingPaneLayout.findViewById<View>(R.id.cardSettings)

        // setupNotificationItems runs a second time, 500 ms after construction. The BuildConfig
        // flags are read again, and click binding and theming are launched again with the same
        // card actions.
        setupNotificationItems()
    }

    /**
     * 预热设置界面
     */
    private fun preloadSettingActivity() {
        Log.d(TAG, "开始预热设置页面...")

        // The inflater is obtained on the main thread and used on the executor thread. Inflated
        // views are built without a parent and not kept, and Class.forName loads and initializes
        // the SettingActivity class.
        try {
            // 预热布局资源
            val layoutInflater = LayoutInflater.from(context)

            // 在后台线程中预热布局
            executor.execute {
                try {
                    // 预热设置页面布局
                    val settingLayout = layoutInflater.inflate(R.layout.activity_setting, null, false)

                    // 预热导航栏布局
                    val navBarLayout = layoutInflater.inflate(R.layout.custom_navigation_bar, null, false)

                    // 预热设置项布局
                    val settingItemLayout = layoutInflater.inflate(R.layout.item_setting, null, false)

                    // 预热常用图标资源
                    preloadDrawables()

                    // 预热Activity类
                    val settingActivityClass = Class.forName("com.galrenex.nspanelpro.ui.toplayer.SettingActivity")

                    // The identifier lookups hop back to the main thread through mainHandler.
                    // Their results are unused, and getIdentifier returns 0 for a name that does
                    // not exist.
                    mainHandler.post {
                        // 预热一些常用的ID资源
                        context.resources.getIdentifier("setting_icon", "id", context.packageName)
                        context.resources.getIdentifier("setting_title", "id", context.packageName)
                        context.resources.getIdentifier("setting_right_text", "id", context.packageName)
                        context.resources.getIdentifier("setting_right_arrow", "id", context.packageName)

                        Log.d(TAG, "设置页面资源预热完成")
                    }

                } catch (e: Exception) {
                    // Without this catch, an exception during inflation would go uncaught on the
                    // executor thread.
                    Log.e(TAG, "布局预热失败", e)
                }
            }

        } catch (e: Exception) {
            // The outer catch covers the main-thread part, including execute rejecting the task
            // after the executor has been shut down.
            Log.e(TAG, "预热设置页面失败", e)
        }
    }

    /**
     * 预加载常用图标资源
     */
    private fun preloadDrawables() {
        // This runs on the executor thread, called from preloadSettingActivity. Each getDrawable
        // result is discarded, and the first resource that fails stops the loop and skips the
        // completion log.
        try {
            // 预加载设置页面常用的图标
            val commonDrawables = listOf(
                R.drawable.ic_wifi,
                R.drawable.ic_bluetooth,
                R.drawable.ic_account,
                R.drawable.ic_timezone,
                R.drawable.ic_weather,
                R.drawable.ic_display,
                R.drawable.ic_language,
                R.drawable.ic_volume,
                R.drawable.ic_about,
                android.R.drawable.ic_menu_close_clear_cancel
            )
            for (drawableRes in commonDrawables) {
                context.getDrawable(drawableRes)
            }
            Log.d(TAG, "预加载图标资源完成")
        } catch (e: Exception) {
            Log.e(TAG, "预加载图标资源失败", e)
        }
    }

    /**
     * 清理资源
     */
    fun onDestroy() {
        // shutdown lets an already queued inflation task finish but accepts no new ones.
        // removeCallbacksAndMessages(null) drops every pending runnable on mainHandler, including
        // warm-ups whose delay has not yet passed.
        executor.shutdown()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Holds one card's id and click action for observeGuestModeCards. needGuestModeCheck defaults
     * to true, so in the list above only the notice and settings cards opt out.
     */
    internal data class CardConfig(
        val id: Int,
        val action: () -> Unit,
        val needGuestModeCheck: Boolean = true
    )

}
