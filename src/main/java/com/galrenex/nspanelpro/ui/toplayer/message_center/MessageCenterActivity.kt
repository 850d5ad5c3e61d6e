/*
 * Runs the message center screen: a paged, pull-to-refresh list of messages, an entry row for the
 * message board, and, on 278 builds only, a row showing the latest relay log line. List data comes
 * from MessageCenterViewModel's records and loading LiveData into the adapter, the empty view and
 * the refresh spinner, and scrolling to the last row asks that view model for the next page. The
 * board row is redrawn from MessageBoardViewModel's uiState flow. onCreate must bind every
 * lateinit view before any listener or observer touches it. Clicks lead to other activities: the
 * board fragment host, RelayLogActivity or an outgoing call.
 */
package com.galrenex.nspanelpro.ui.toplayer.message_center

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.message_center.MessageBoardDataConfig
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.adapter.message_center.MessageListAdapter
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.base.FeatureConfig
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleViewerActivity
import com.galrenex.nspanelpro.ui.details.sensor.RelayLogActivity
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.SecondaryNavigationBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.toplayer.web_shortcut.WebShortcutEditActivity
import com.galrenex.nspanelpro.ui.viewmodel.message_center.MessageBoardViewModel
import com.galrenex.nspanelpro.ui.viewmodel.message_center.MessageCenterViewModel
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy

class MessageCenterActivity : BaseActivity() {
    /**
     * No notification banner or new-message dot is pushed while this screen is open.
     */
    override val featureConfig = FeatureConfig(isNotifyPushSupported = false)

    companion object {
        private const val TAG = "MessageCenterActivity"
    }

    // 用于管理留言板功能
    private val messageBoardViewModel = MessageBoardViewModel()

    private lateinit var header: SecondaryNavigationBar
    private lateinit var btnMessageBoard: FrameLayout
    /**
     * Written only by the relay log collector: the formatted time and text of the newest local
     * message, or empty text when there is none.
     */
    internal lateinit var relayLogContent: TextView
    private lateinit var btnRelayLog: FrameLayout

    private lateinit var emptyView: Empty
    private lateinit var messageIcon: ImageView
    private lateinit var messageTitle: TextView
    private lateinit var messageContent: TextView
    /**
     * Dot shown only while the board config has isRead false.
     */
    private lateinit var messageNewPoint: View

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MessageListAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Receives the per-size padding from versionStyles in applyVersionStyles.
     */
    private lateinit var messageContainer: ConstraintLayout

    // 版本样式配置
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        handle4Inch = {
            mapOf(
                "messageContainer" to listOf(
                    VersionViewStyle.PaddingStyle(13f, 13f, 13f, 13f)
                ),
                "emptyImage" to listOf(
                    VersionViewStyle.IconStyle(240f, 193f)
                )
            )
        },
        handle47Inch = {
            VersionUtils.orientationHandler(
                handleLandscape = {
                    mapOf(
                        "messageContainer" to listOf(
                            VersionViewStyle.PaddingStyle(12f, 11f, 11f, 12f)
                        ),
                        "emptyImage" to listOf(
                            VersionViewStyle.IconStyle(260f, 210f)
                        )
                    )
                },
                handlePortrait = {
                    mapOf(
                        "messageContainer" to listOf(
                            VersionViewStyle.PaddingStyle(12f, 11f, 11f, 12f)
                        ),
                        "emptyImage" to listOf(
                            VersionViewStyle.IconStyle(320f, 258f)
                        )
                    )
                }
            )
        }
    ) ?: emptyMap()

    /**
     * Obtained through viewModels(), so it is scoped to this activity and kept across
     * configuration changes. It supplies the records and loading LiveData and the refresh and
     * paging calls.
     */
    private val messageCenterViewModel: MessageCenterViewModel by viewModels()

    /**
     * Order matters: initView binds all lateinit views first, and setupMessageList creates the
     * adapter before setupStateObservers registers the records observer that calls
     * adapter.submitData. markAsRead clears the global unread state as soon as the screen opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_message_center)
        Log.d(TAG, "onCreate" + messageBoardViewModel.uiState.value)

        // 初始化 View
        initView()

        // 设置 Navigation Bar
        setupNavigationBar()

        // 设置消息列表
        setupMessageList()

        // 监听
        setupListener()

        // 设置继电器监听
        setUpRelayListener()

        // 设置留言板
        setupStateObservers()

        // 刷新监听
        setupRefreshListener()

        // 标记
        GlobalNotifyManager.markAsRead()

        // 应用版本样式
        applyVersionStyles()

        // 查看插座日志
        setUpRelayLogsListener()
    }

    /**
     * 应用版本样式
     */
    private fun applyVersionStyles() {
        // 应用消息容器内边距
        versionStyles["messageContainer"]?.let { styles ->
            ViewStyleApplier.applyStyles(messageContainer, styles)
        }

        // 应用空状态图标尺寸
        versionStyles["emptyImage"]?.let { styles ->
            (styles.first() as? VersionViewStyle.IconStyle)?.let { iconStyle ->
                emptyView.setImageSize(
                    UICoverUtils.dpToIntPx(iconStyle.width),
                    UICoverUtils.dpToIntPx(iconStyle.height)
                )
            }
        }
    }

    /**
     * Only delegates; coroutines started in lifecycleScope are cancelled and LiveData observers
     * removed by the lifecycle itself when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 设置状态观察者
     */
    private fun setupStateObservers() {
        // 监听留言板数据变化
        lifecycleScope.launch {
            // Redraws only when isRead or updateTime changes, so an emission with the same pair as
            // the last one is skipped. Collection lasts for the whole activity lifetime, including
            // while it is in the background, because it is not tied to a started state.
            messageBoardViewModel.uiState
                .distinctUntilChangedBy { Pair(it.config.isRead, it.config.updateTime) }
                .collect { state ->
                    updateReadStatusUI(state.config)
                }
        }

        // 设置观察者 - 基础数据观察
        messageCenterViewModel.records.observe(this) { records ->
            adapter.submitData(records)
            // Any records emission, from a refresh or a next page, stops the spinner.
            swipeRefreshLayout.isRefreshing = false
            Log.d(TAG, "messageCenterViewModel: records $records")
            // An empty list swaps the recycler for the Empty view; any non-empty list swaps them
            // back.
            if (records.isEmpty()) {
                showEmptyView()
            } else {
                hideEmptyView()
            }
        }

        // viewModel 的 refreshing 状态改变
        messageCenterViewModel.loading.observe(this) { loading ->
            Log.d(TAG, "messageCenterViewModel: loading $loading")
            // Both this observer and the records observer write the same flag, so the spinner
            // shows whichever of the two LiveData emitted last.
            swipeRefreshLayout.isRefreshing = loading
        }
    }

    /**
     * Does nothing outside 278 builds. collectLatest cancels handling of a previous list if a
     * newer one arrives, and the protocol object lives only inside this collection.
     */
    private fun setUpRelayLogsListener() {
        if (!VersionUtils.is278()) return
        // 初始化 Protocol 相关逻辑
        val deviceId = StaticDataManager.getDeviceID()
        val protocol: UIID278Protocol = UIID278Protocol()
        // 在Lifecycle范围内启动协程
        lifecycleScope.launch {
            protocol.getLocalMessageFlow(deviceId).collectLatest { relayLogs ->
                Log.d(TAG, "relay localMessage: $relayLogs")
                // Only the last element of each emitted list is shown; an empty list gives null
                // and clears the text.
                val localMessage = relayLogs.lastOrNull()
                // trigTime is turned into a string, so a numeric value takes formatTimestamp's
                // all-digits branch and is read as epoch milliseconds.
                relayLogContent.text = localMessage?.let {
                    "${formatTimestamp(it.trigTime.toString())} ${it.message}"
                } ?: ""
            }
        }
    }

    /**
     * A pull gesture calls refreshData and then loadInitialData, in that order. The spinner is
     * cleared later by the records or loading observer, not here.
     */
    private fun setupRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener {
            messageCenterViewModel.refreshData()
            messageCenterViewModel.loadInitialData()
        }
    }

    /**
     * 更新新信息存在的状态
     */
    @SuppressLint("SetTextI18n")
    fun updateReadStatusUI(config: MessageBoardDataConfig) {
        // Public, and called from the uiState collector. Unread gives the new-tips title and a
        // visible dot; read gives the look title and hides the dot. A null updateTime blanks and
        // hides the content line.
        Log.d(TAG, "updateReadStatusUI: ${config}")

        messageTitle.text =
            if (config.isRead) getString(R.string.MESSAGE_BOARD_LOOK) else getString(R.string.MESSAGE_BOARD_NEW_TIPS)

        messageNewPoint.visibility = if (config.isRead) View.GONE else View.VISIBLE


        messageContent.text = if (config.updateTime == null) {
            ""
        } else {
            "${formatTimestamp(config.updateTime)} ${getString(R.string.MESSAGE_BOARD_UPDATE)}"
        }
        messageContent.visibility =
            if (config.updateTime != null) View.VISIBLE else View.GONE


        // The icon is forced to a 60 dp square on every call. requestLayout is needed because
        // editing layoutParams fields in place does not start a layout pass by itself.
        messageIcon.layoutParams.width = UICoverUtils.dpToPxExt(60)
        messageIcon.layoutParams.height = UICoverUtils.dpToPxExt(60)
        messageIcon.requestLayout()
    }

    // 解析时间戳
    @SuppressLint("SimpleDateFormat")
    internal fun formatTimestamp(timeString: String?): String {
        // Accepts two forms: an all-digits string read as epoch milliseconds, or an ISO UTC time
        // with milliseconds and a literal Z, with any double quotes removed first. Both give
        // "MM-dd hh:mm a", a 12-hour clock with an AM/PM marker in the device's time zone. Null or
        // blank input gives an empty string. Any failure is logged and gives an empty string, for
        // example "123abc" (no ISO match) or a 20-digit number too large for Long.
        if (timeString.isNullOrBlank()) return ""

        return try {
            if (timeString.matches(Regex("^\\d+$"))) {
                // 纯数字，尝试直接转换
                val timestamp = timeString.toLong()
                val date = Date(timestamp)
                DateFormat.format("MM-dd hh:mm a", date).toString()
            } else {
                // The Z is matched as a literal, so the zone is not read from the text; the parser
                // is fixed to UTC instead.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                // SimpleDateFormat.parse throws when the start of the text cannot be parsed, which
                // lands in the catch. Text left after a full match is ignored.
                val date: Date? = inputFormat.parse(timeString.replace("\"", ""))
                // The 0L fallback applies only if parse returns null, and it formats the epoch
                // start.
                val timestamp = date?.time ?: 0L
                DateFormat.format("MM-dd hh:mm a", Date(timestamp)).toString()
            }
        } catch (e: Exception) {
            Log.d(TAG, "Failed to parse timeString: $timeString", e)
            ""
        }
    }

    /**
     * Must run before every other setup step. btnRelayLog is bound on all builds but shown only on
     * 278, so a click handler attached later by setUpRelayListener has no effect while the row is
     * gone.
     */
    private fun initView() {
        header = findViewById(R.id.header)
        recyclerView = findViewById(R.id.recyclerView)
        btnMessageBoard = findViewById(R.id.btnMessageBoard)
        btnRelayLog = findViewById<FrameLayout>(R.id.btnRelayLog).apply {
            visibility = if (VersionUtils.is278()) View.VISIBLE else View.GONE
        }
        emptyView = findViewById(R.id.empty_screen)

        messageIcon = findViewById(R.id.leftIcon)
        messageTitle = findViewById(R.id.messageTitle)
        messageContent = findViewById(R.id.messageContent)
        relayLogContent = findViewById(R.id.relayLogContent)
        messageNewPoint = findViewById(R.id.newInfoPoint)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        messageContainer = findViewById(R.id.messageContainer)
    }

    private fun setupNavigationBar() {
        header.setTitle(getString(R.string.MESSAGE_CENTER))
        // Close goes through the back dispatcher, so registered back callbacks run just as they do
        // for the system back gesture.
        header.setOnCloseClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupMessageList() {
        // versionStyles is resolved when the activity is built. On a 4-inch panel it sets padding
        // 13 on every side and a 240×193 dp empty image. On 4.7-inch it sets padding 12/11/11/12
        // with a 260×210 image in landscape or 320×258 in portrait. A null result becomes an empty
        // map, so nothing is applied. The same map is shared with the adapter.
        adapter = MessageListAdapter(
            context = this,
            onItemClick = { message -> handleItemClick(message) },
            onRightIconClick = { message -> handleRightIconClick(message) },
            versionStyles = versionStyles
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        Log.d(TAG, "setupMessageList: ")
    }

    private fun setupListener() {
        // 留言板按钮
        btnMessageBoard.setOnClickListener {
            // The host activity receives the fragment's class name under the "FRAGMENT_CLASS" key
            // and loads it.
            val intent = Intent(this, CommonFragmentLoaderActivity::class.java).apply {
                putExtra("FRAGMENT_CLASS", MessageBoardFragment::class.java.name)
            }
            startActivity(intent)
        }

        // 监听滚动事件，实现加载更多
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Example: with 20 items and position 19 as the last visible one, 19 == 20 − 1, so
                // the next page loads if hasMoreData is true. With 0 items,
                // findLastVisibleItemPosition gives −1, which also equals 0 − 1. Every onScrolled
                // callback while the last row is visible calls loadMoreData again; this listener
                // does not suppress repeats.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount

                // 当滚动到底部且有更多数据时，加载下一页
                val shouldLoadMore = lastVisibleItemPosition == totalItemCount - 1 &&
                        messageCenterViewModel.hasMoreData()
                Log.d(
                    TAG,
                    "onScrolled: 加载更多数据 $lastVisibleItemPosition $totalItemCount ${messageCenterViewModel.hasMoreData()}"
                )
                if (shouldLoadMore) {
                    messageCenterViewModel.loadMoreData()
                }
            }
        })
    }

    // 设置继电器
    private fun setUpRelayListener() {
        // Looks up this panel's own device by the ID from StaticDataManager. Only if the device is
        // found does the button get a handler that opens RelayLogActivity with its uiId and
        // deviceId; otherwise clicks do nothing. Runs on every build.
        lifecycleScope.launch {
            val deviceId = StaticDataManager.getDeviceID()
            val device =
                DeviceRepository.getInstance(this@MessageCenterActivity).getDeviceById(deviceId)
            if (device != null) {
                btnRelayLog.setOnClickListener {
                    Log.d(TAG, "点击进入历史记录页面")

                    // 启动 RelayLogActivity
                    val intent =
                        Intent(this@MessageCenterActivity, RelayLogActivity::class.java).apply {
                            putExtra("uiId", device.uiId)
                            putExtra("deviceId", device.deviceId)
                        }
                    startActivity(intent)
                }
            }
        }
    }

    private fun showEmptyView() {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * The when has only an else branch, so every message type is just logged and a row tap opens
     * nothing.
     */
    private fun handleItemClick(message: MessageInfo) {
        when (message.type) {
            else -> {
                Log.d(TAG, "handleItemClick: 未处理的 NotificationType:${message.type.value}")
            }
        }
    }

    /**
     * Only CALL_RECORD rows react to the right icon; every other type ignores it.
     */
    private fun handleRightIconClick(message: MessageInfo) {
        when (message.type) {
            NotificationType.CALL_RECORD -> {
                makeCall(message)
            }

            else -> {}
        }
    }

    /**
     * payload.id names the device to call. A missing id shows the error toast at once without a
     * lookup. Otherwise the device is looked up in a coroutine, and a failed lookup shows the same
     * CALL_FAILED toast, so both failures look alike to the user.
     */
    private fun makeCall(message: MessageInfo) {
        val deviceID = message.payload?.id
        if (deviceID == null) {
            Logger.d(TAG, "数据错误，不应该没有deviceid")
            // 这里统一对外都是呼叫失败
            GlobalToasty.getInstance(this).showError(getString(R.string.CALL_FAILED))
            return
        }

        lifecycleScope.launch {
            val device = DeviceRepository.getInstance(this@MessageCenterActivity)
                .getDeviceById(deviceID)
            if (device == null) {
                Logger.d(TAG, "没有获取到当前设备数据")
                // 这里统一对外都是呼叫失败
                withContext(Dispatchers.Main) {
                    GlobalToasty.getInstance(this@MessageCenterActivity)
                        .showError(getString(R.string.CALL_FAILED))
                }
            } else {
                // The call screen receives the device's name for display together with the same ID
                // used for the lookup.
                CallingCompatibleViewerActivity.startOutgoingCall(
                    this@MessageCenterActivity,
                    device.name,
                    deviceID
                )
            }
        }
    }

    /**
     * Opens the web shortcut editor in "add" mode, carrying the shortcut as an extra, with fade-in
     * and fade-out transitions.
     */
    @Suppress("DEPRECATION")
    private fun launchWebShortcutEditActivity(webShortcut: WebShortcutInfo) {
        try {
            // 优化启动
            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                putExtra("action", "add")
                putExtra("webShortcut", webShortcut)
            }

            // 使用 ActivityOptions 优化转场动画
            val options = ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )

            // If starting with the animation bundle throws, the catch builds the same intent again
            // with the same extras and starts it without options.
            startActivity(intent, options.toBundle())
        } catch (e: Exception) {
            // 安全降级：使用常规方式
            Log.e("AppLauncher", "优化启动失败，使用常规方式", e)
            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                putExtra("action", "add")
                putExtra("webShortcut", webShortcut)
            }
            startActivity(intent)
        }
    }
}
