/*
 * Builds the classic home screen: a grid of shortcut buttons, plus time, weather and humiture
 * holders that bind alongside it. On bind it lays out the grid from the set of showable buttons.
 * It then starts a coroutine that combines display settings, the web shortcut list and camera
 * device flows, and it rebuilds the grid on each emission. That set is shared state, changed both
 * by the collector and by updateButtonContainer. Each button's own view holder sits in a
 * ButtonManager, which binds or unbinds it as the button enters or leaves the set.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.GridLayout
import com.galrenex.common.config.SUPPORT_SHORTCUT_CAMERA_UI_IDS
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.layout.MainClassicButton
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.ui.viewholder.main.with_popup.CameraViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.with_popup.SecurityViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.with_popup.VoiceCallViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.with_popup.WebShortcutViewHolder
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * @description 经典首页绘制
 */
class ClassicViewHolder(context: Context, container: View) : BaseGridViewHolder(context, container) {

    /**
     * The cast needs the context to be a MainActivity; any other context throws ClassCastException
     * when this holder is built.
     */
    private val mainViewModelFactory = (context as MainActivity).mainViewModelFactory
    private var webshortcutViewModel = mainViewModelFactory.webshortcutViewModel

    private var job: Job? = null
    private var loginCollectionJob: Job? = null
    /**
     * WebShortcut joins this set only when the shortcut list is non-empty. Camera is added or
     * removed on every rebuild from hasSupportCameraDevices, which starts false, so the first
     * layout in bind leaves Camera out.
     */
    private val showableButtonSet = mutableSetOf(ButtonType.Camera, ButtonType.Security, ButtonType.VoiceCalls)
    /**
     * Main dispatcher because the collector changes views. SupervisorJob keeps one failed child
     * from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val timeViewHolder by lazy { TimeViewHolder(context, container) }
    private val weatherViewHolder by lazy { WeatherViewHolder(context, container) }
    private val humitureViewHolder by lazy { HumitureViewHolder(context, container) }

    private enum class ButtonType(
        val id: Int,
        val viewHolderConstructor: (Context, View) -> BaseGridViewHolder
    ) {
        Camera(
            R.id.cameraButton,
            ::CameraViewHolder
        ),
        Security(
            R.id.securityButton,
            ::SecurityViewHolder
        ),
        VoiceCalls(
            R.id.voiceCallsButton,
            ::VoiceCallViewHolder
        ),
        WebShortcut(
            R.id.webShortcutButton,
            ::WebShortcutViewHolder
        );

        companion object {
            /**
             * Returns null for an id that matches no entry, and null is never in
             * showableButtonSet, so such a view is skipped.
             */
            fun fromId(id: Int): ButtonType? = entries.find { it.id == id }
        }
    }

    private val buttonViewPool = mutableMapOf<ButtonType, MainClassicButton>()
    private val buttonManagerMap: MutableMap<ButtonType, ButtonManager> = mutableMapOf()
    var hasSupportCameraDevices = false
    private var buttonContainer: GridLayout? = null

    init {
        try {
            // If a lookup throws, the error is logged and the pool may be only partly filled. A
            // null buttonContainer makes bind skip all grid work.
            buttonContainer = container.findViewById(R.id.buttonContainer)
            // 预加载所有按钮视图
            ButtonType.entries.forEach { type ->
                buttonViewPool[type] = container.findViewById<MainClassicButton>(type.id)
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取经典首页节点失败", e)
        }
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        // The grid is laid out and its collection started only when the container was found; the
        // three info holders bind either way.
        buttonContainer?.let {
            updateButtonContainer(options)
            startButtonDataCollection(options)
        }

        timeViewHolder.bind(null, options)
        weatherViewHolder.bind(null, options)
        humitureViewHolder.bind(null, options)
    }

    /**
     * 开始数据收集
     */
    private fun startButtonDataCollection(options: Options) {
        // job keeps the collection so unbind can cancel it. collectLatest cancels a rebuild still
        // suspended in a ButtonManager bind when a newer value arrives.
        job = scope.launch {
            // combine emits only after every source has emitted once, so the buttons are not
            // rebuilt from here until all four flows have a value. The web shortcut list decides
            // whether the web shortcut button is shown and the camera flag is passed on; the other
            // flows just trigger a rebuild when display settings or camera devices change.
            combine(
                SystemSettingManager.localDisplayInfoFlow,
                webshortcutViewModel.webShortcutListFlow,
                DeviceRepository.getInstance(context).getDevicesFlowByUiIds(SUPPORT_SHORTCUT_CAMERA_UI_IDS),
                hasSupportCameraDevicesFlow()
            ) { _, webShortcuts, _, hasSupportCameraDevices ->
                if (webShortcuts.isNotEmpty()) showableButtonSet.add(ButtonType.WebShortcut)
                else showableButtonSet.remove(ButtonType.WebShortcut)
                // Only the camera flag leaves the combine. The third flow queries the same devices
                // as the fourth and only triggers a rebuild.
                hasSupportCameraDevices
            }
                .collectLatest { hasSupportCameraDevices ->
                    this@ClassicViewHolder.hasSupportCameraDevices = hasSupportCameraDevices
                    updateButtonContainer(options)
                }
        }
    }

    /**
     * 是否存在支持摄像头的设备的Flow
     */
    private fun hasSupportCameraDevicesFlow(): Flow<Boolean> {
        // A list with at least one device whose UI id is in SUPPORT_SHORTCUT_CAMERA_UI_IDS maps to
        // true; an empty list maps to false.
        return DeviceRepository.getInstance(context)
            .getDevicesFlowByUiIds(SUPPORT_SHORTCUT_CAMERA_UI_IDS)
            .map { it.isNotEmpty() }
    }

    suspend fun updateButtonContainer(options: Options) {
        val cameraType = ButtonType.Camera
        // The camera button is shown only while at least one device with a supported camera UI id
        // exists; the other buttons' membership in the set is not changed here.
        if (hasSupportCameraDevices) {
            showableButtonSet.add(cameraType)
        } else {
            showableButtonSet.remove(cameraType)
        }
        // All views are removed and the shown ones re-added, so grid order follows the pool's
        // insertion order, which is enum order.
        buttonContainer?.removeAllViews()
        Log.d(TAG, "经典首页显示的卡片列表 $showableButtonSet")
        // Four buttons give 2 columns, a 2×2 grid. Three buttons give 3 columns in one row, and
        // one button gives 1 column.
        buttonContainer?.columnCount = showableButtonSet.size.let { if (it == 4) 2 else it }
        buttonViewPool.entries.forEach { (_, buttonView) ->
            if (ButtonType.fromId(buttonView.id) in showableButtonSet) {
                // Weight-1 specs with zero width and height make every cell share the grid space
                // equally.
                val lp = GridLayout.LayoutParams().apply {
                    columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                    rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                    width = 0
                    height = 0
                    topMargin = 10
                    leftMargin = 12
                    rightMargin = 12
                    bottomMargin = 10
                }
                buttonView.layoutParams = lp
                val screenDirection = SystemSettingManager.getLocalDisplayInfo().screenDirection
                // && binds tighter than ||, so HORIZONTAL is chosen only with exactly four buttons
                // on a 4-inch screen or a horizontal screen direction. Four buttons on a 4-inch
                // panel go horizontal; three buttons always go vertical.
                buttonView.setLayoutDirection(
                    if (!VersionUtils.is4InchScreen() && screenDirection != DisplayScreenDirection.HORIZONTAL_SCREEN.value || showableButtonSet.size != 4) {
                        MainClassicButton.LayoutDirection.VERTICAL
                    } else {
                        MainClassicButton.LayoutDirection.HORIZONTAL
                    }
                )
                buttonContainer?.addView(buttonView)
            }
        }
        // Runs after each button's direction is set, because icon size depends on that direction.
        adaptViewToScreen(options)
        // Every type is visited so buttons that left the set get unbound. getOrPut creates one
        // manager per type and reuses it after that.
        ButtonType.entries.forEach { buttonType ->
            buttonViewPool[buttonType]?.let { buttonView ->
                val buttonManager = buttonManagerMap.getOrPut(buttonType) {
                    ButtonManager(context, buttonView, buttonType.viewHolderConstructor)
                }
                if (buttonType in showableButtonSet)
                    buttonManager.bind(options)
                else
                    buttonManager.unbind()
            }
        }
    }

    /**
     * inchHandler picks one of two sizing blocks. In each, a horizontal button gets an icon 10dp
     * smaller than a vertical one: 40 vs 50 with 20sp titles, or 60 vs 70 with 24sp titles.
     */
    override fun adaptViewToScreen(options: Options) {
        showableButtonSet.forEach { buttonType ->
            val button = buttonViewPool[buttonType] ?: return@forEach
            val isHorizontal = button.direction == MainClassicButton.LayoutDirection.HORIZONTAL
            VersionUtils.inchHandler(
                {
                    val iconSize = UICoverUtils.dpToIntPx(if (isHorizontal) 40f else 50f)
                    button.setIconSize(iconSize, iconSize)
                    button.setTitleTextSize(20f)
                },
                {
                    val iconSize = UICoverUtils.dpToIntPx(if (isHorizontal) 60f else 70f)
                    button.setIconSize(iconSize, iconSize)
                    button.setTitleTextSize(24f)
                }
            )
        }
    }

    override fun unbind() {
        Log.d(TAG, "清理ViewHolder资源")
        // Stops the combined collection, so no further rebuilds happen until bind runs again.
        job?.cancel()
        job = null
        loginCollectionJob?.cancel()
        loginCollectionJob = null
        // 清理所有按钮管理器
        buttonManagerMap.forEach { (_, buttonManager) -> buttonManager.unbind() }
        timeViewHolder.unbind()
        weatherViewHolder.unbind()
        humitureViewHolder.unbind()
    }

    override fun cleanup() {
        // unbind comes first to stop collection and release bound holders. Cancelling the scope
        // then means a later bind launches nothing.
        unbind()
        // 取消协程作用域
        scope.cancel()
        // Reading viewHolderInstance here creates the holder if its button was never bound, only
        // to clean it up.
        buttonManagerMap.forEach { (_, buttonManager) -> buttonManager.cleanup() }
        timeViewHolder.cleanup()
        weatherViewHolder.cleanup()
        humitureViewHolder.cleanup()
    }

    companion object {
        private const val TAG = "ClassicViewHolder"
    }

    /**
     * 按钮管理器，负责处理单个按钮的数据绑定和生命周期
     */
    inner class ButtonManager(
        private val context: Context,
        private val button: View,
        private val viewHolderConstructor: (Context, View) -> BaseGridViewHolder
    ) {
        /**
         * Lazy, so a button's holder is built on first bind, with the button view as its
         * container.
         */
        val viewHolderInstance by lazy { viewHolderConstructor(context, button) }
        private var isBound = false

        suspend fun bind(options: Options) {
            // Every grid rebuild calls bind for all shown buttons. This guard binds a holder once
            // per stretch of being shown.
            if (isBound) return
            isBound = true
            viewHolderInstance.bind(null, options)
        }

        fun unbind() {
            // Matches the bind guard, so the holder is unbound only once after being bound,
            // however often the button is left out.
            if (!isBound) return
            isBound = false
            viewHolderInstance.unbind()
        }

        fun cleanup() {
            viewHolderInstance.cleanup()
        }
    }
}
