/*
 * Runs the detail screen for a colored light. It builds one tab per light type the device's
 * protocol supports, wires the switch, brightness slider, color-temperature picker, RGB picker and
 * scene grid so user input becomes device commands, and observes device state flows to move those
 * same controls. Each feature is enabled by checking the protocol against a capability interface,
 * so an unsupported feature is neither shown as working nor observed. In onCreate, protocol is
 * created before setupViews, which finds the lateinit views before sizing and styling touch them.
 * loadDeviceData then fills deviceEntity, which most command handlers need.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightMode
import com.galrenex.common.model.LightType
import com.galrenex.common.model.RGBColor
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.LightModeFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView
import com.galrenex.nspanelpro.ui.layout.CKColorPallet
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CommonMask
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * deviceId and uiid are not declared in this class; they are read from the BaseDetailActivity
 * side.
 */
class ColoredLightActivity : BaseDetailActivity() {
    /**
     * Stays null until the repository lookup in loadDeviceData returns. The switch, type,
     * brightness, CCT and RGB handlers check it and do nothing while it is null.
     */
    private var deviceEntity: DeviceEntity? = null
    private var lightModeAdapter: LightModeAdapter? = null
    /**
     * Holds pixel heights converted from dp. adaptViewToScreen reads them by key through
     * VersionUtils.getAdapterKey, and a null result leaves the layout height unchanged.
     */
    private val StyleAdapter = UIAdapterMap(
        mapOf(
            "cctPickerHeight" to UICoverUtils.dpToIntPx(96f),
            "colorPickerHeight" to UICoverUtils.dpToIntPx(96f),
            "brightBarHeight" to UICoverUtils.dpToIntPx(65f),
        ), emptyMap(),
        emptyMap(),
    )
    private lateinit var protocol: BaseProtocol
    private lateinit var switchItem: CKTouchableItem
    private lateinit var brightSliderContainer: CustomSlider
    private lateinit var colorPicker: CKColorPallet
    private lateinit var cctPicker: CKCCTPalletView
    private lateinit var commonMask: CommonMask
    /**
     * Holds only the main loading job. loadDeviceData and onDestroy cancel it, so a reload never
     * leaves two collectors running.
     */
    private val coroutineJobs = mutableListOf<Job>()

    // 状态锁
    private val brightStatusGuard by lazy { DeviceStatusGuard() }
    /**
     * Each guard is tied to one control. It receives that control's drag start and end, wraps the
     * incoming flow for it and wraps the outgoing send, so the same controlling state covers both
     * directions.
     */
    private val rgbColoStatusGuard by lazy { DeviceStatusGuard() }
    private val cctStatusGuard by lazy { DeviceStatusGuard() }

    // 灯光类型切换
    private lateinit var tabContainer: TabLayoutContainer

    // 灯光模式列表
    private lateinit var rvLightMode: RecyclerView

    // 当前灯光类型
    private var currentLightType: LightType = LightType.CCT

    // 预设灯光tab名称
    private val tabItemNameMap: Map<LightType, String> by lazy {
        // Only CCT, RGB and LightMode have default names. Any other supported type, such as W,
        // falls back to an empty tab label in setupViews.
        mapOf(
            LightType.CCT to getString(R.string.RGB_WHITE_LIGHT),
            LightType.RGB to getString(R.string.RGB_COLOURFUL_LIGHT),
            LightType.LightMode to getString(R.string.SITUATION)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view is set before super.onCreate, so the layout already exists while the
        // base class runs its onCreate.
        setContentView(R.layout.activity_detail_colored_light)
        super.onCreate(savedInstanceState)

        // Returning here leaves protocol and every lateinit view unassigned. onDestroy touches
        // only coroutineJobs, which is still empty at that point.
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }

        // Must come before setupViews, because every capability check there reads protocol.
        protocol = UIIDCommonConfig.createProtocol(uiid)
        setupViews()
        // Runs after setupViews, because it changes the layoutParams of the lateinit pickers and
        // slider that setupViews finds.
        adaptViewToScreen()
        loadDeviceData()
        // Needs switchItem, so it must come after setupViews.
        applyVersionStyle()
    }

    private fun setupViews() {
        // 初始化开关
        switchItem = findViewById(R.id.touchable_switch)
        switchItem.setOnClickListener { handleSwitchToggle() }
        switchItem.setRightArrowVisible(false)

        // 切换灯光类型
        tabContainer = findViewById(R.id.tabContainer)

        // Tabs are only added for multi-type lights. For any other protocol the container stays
        // empty and no tab events occur.
        protocol.apply {
            if (this is MultiTypeLightFunction) {
                val supportLightTypeList = supportLightTypeList
                Log.d(TAG, "开始挂载支持的灯光类型 $supportLightTypeList")
                // 优先使用设备定制的tab名称
                getCustomTabNameList()?.let {
                    it.forEachIndexed { index, tabName ->
                        addTab(this@ColoredLightActivity, tabName ?: "", index)
                    }
                } ?: run {
                    supportLightTypeList.forEachIndexed { index, lightType ->
                        // 无定制tabName，则用默认名称
                        addTab(this@ColoredLightActivity, tabItemNameMap[lightType] ?: "", index)
                    }
                }
            }
        }

        // 设置当前类型
        tabContainer.setSelectedTab(LightType.CCT.id)
        tabContainer.setOnTabSelectedListener(object : TabSelectionListener {
            override fun onTabSelected(position: Int, tab: TabItemView) {
                // tab 顺序与支持的灯光类型顺序一致
                val lightType = (protocol as? MultiTypeLightFunction)?.supportLightTypeList?.getOrNull(position) ?: return
                when (lightType) {
                    LightType.CCT -> showCCT()
                    LightType.RGB -> showRGB()
                    LightType.W -> showW()
                    LightType.LightMode -> showLightMode()
                    else -> {}
                }
                // The panels switch first, then the command is sent. The command is skipped if
                // deviceEntity is not loaded yet.
                handleLightTypeChange(lightType)
            }
        })

        // 色温
        cctPicker = findViewById(R.id.cctPicker)

        protocol.apply {
            if (this is ColorTemperatureFunction) {
                // The range is set before the placeholder value of 75 below. The real temperature
                // arrives later from observeCCTStatus.
                cctPicker.minValue = getCctMinValue()
                cctPicker.maxValue = getCctMaxValue()
            }
        }

        cctPicker.setTemperature(75)

        // Intermediate values start controlling and the final value ends it. The guard state is
        // updated before each value, final or not, reaches handleCCTChange.
        cctPicker.onTemperatureChangeListener = { temperature, isFinal ->
            Log.d(TAG, "Temperature: $temperature, isFinal: $isFinal")

            if (!isFinal) cctStatusGuard.startControlling() else cctStatusGuard.endControlling()
            handleCCTChange(temperature)
        }

        // 亮度
        brightSliderContainer = findViewById(R.id.brightSliderContainer)
        // onProgressChangeListener is declared lower down, but property initializers run at
        // construction, before onCreate, so it is already assigned here.
        brightSliderContainer.setOnProgressChangeListener(onProgressChangeListener)

        protocol.apply {
            if (this is BrightFunction) {
                // Only set for protocols that implement BrightFunction; otherwise the slider keeps
                // its own default range.
                brightSliderContainer.maxValue = getBrightMaxValue()
                brightSliderContainer.minValue = getBrightMinValue()
            }
        }

        // RGB
        colorPicker = findViewById(R.id.rgbPicker)

        // A placeholder color until observeRGBStatus delivers the device's color.
        colorPicker.setColor(RGBColor(255, 100, 50))
        colorPicker.setOnColorChangeListener { rgbColor, isFinal ->
            // 处理颜色变化
            Log.d(
                TAG,
                "Selected color: R=${rgbColor.r}, G=${rgbColor.g}, B=${rgbColor.b}" + " isFinal:${isFinal}"
            )

            // Same pattern as the CCT picker: the guard is updated before the color is sent, and
            // every change is sent, not only the final one.
            if (!isFinal) rgbColoStatusGuard.startControlling() else rgbColoStatusGuard.endControlling()

            handleRGBChange(rgbColor.toMap())
        }

        // 灯光场景列表（LightMode）
        rvLightMode = findViewById(R.id.rvLightMode)
        commonMask = findViewById(R.id.commonMask)
        // Without LightModeFunction, lightModeAdapter stays null and observeCurrentLightModeStatus
        // has nothing to update.
        if (protocol is LightModeFunction) {
            setupLightModeList()
        }
    }

    /**
     * Each height is applied only when getAdapterKey returns a value. The layoutParams are changed
     * in place before the first layout pass.
     */
    private fun adaptViewToScreen() {
        // 根据设备类型获取最终值
        val cctPickerHeight: Int? = VersionUtils.getAdapterKey(StyleAdapter, "cctPickerHeight")
        cctPickerHeight?.let { cctPicker.layoutParams.height = it }

        val colorPickerHeight: Int? = VersionUtils.getAdapterKey(StyleAdapter, "colorPickerHeight")
        colorPickerHeight?.let { colorPicker.layoutParams.height = it }

        val brightBarHeight: Int? = VersionUtils.getAdapterKey(StyleAdapter, "brightBarHeight")
        brightBarHeight?.let { brightSliderContainer.layoutParams.height = it }
    }

    // 版本动态适配
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler({
            mapOf(
                "tabTextSize" to listOf(VersionViewStyle.TextStyle(24f)),
                "switchContainer" to listOf(VersionViewStyle.PaddingStyle(20f, 8f, 0f, 8f)),
                "switchItem" to listOf(VersionViewStyle.MarginStyle(null, 10, null, 12)),
                "switchIcon" to listOf(
                    VersionViewStyle.IconStyle(60f, 60f)
                ),
            )
        }) ?: emptyMap()

    private fun applyVersionStyle() {
        versionStyles["switchContainer"]?.let {
            ViewStyleApplier.applyStyles(switchItem.containerView, it)
        }
        versionStyles["switchItem"]?.let {
            ViewStyleApplier.applyStyles(switchItem, it)
        }
        versionStyles["switchIcon"]?.let {
            ViewStyleApplier.applyStyles(switchItem.leftIcon, it)
        }

    }

    /**
     * The index passed in keeps the tab order equal to the order of the list being iterated, which
     * the tab listener relies on.
     */
    private fun addTab(
        activity: ColoredLightActivity,
        name: String,
        index: Int
    ) {
        val tabContainer = activity.tabContainer
        val tabItem = TabItemView(activity).apply {
            setTabText(name)
            setTabIconVisibility(false)
        }
        // 应用文字样式
        versionStyles["tabTextSize"]?.let {
            ViewStyleApplier.applyStyles(
                tabItem.getTabTextView(),
                it
            )
        }
        tabContainer.addTab(tabItem, index)
    }

    /**
     * Each show method sets all four views' visibility and currentLightType together.
     * currentLightType is later sent along with brightness commands.
     */
    internal fun showCCT() {
        cctPicker.visibility = View.VISIBLE
        colorPicker.visibility = View.GONE
        rvLightMode.visibility = View.GONE
        brightSliderContainer.visibility = View.VISIBLE

        // Clears the gradient that showW may have set, so the slider returns to its default look.
        brightSliderContainer.slider.progressGradientColors = null

        currentLightType = LightType.CCT
    }

    internal fun showRGB() {
        cctPicker.visibility = View.GONE
        colorPicker.visibility = View.VISIBLE
        rvLightMode.visibility = View.GONE
        brightSliderContainer.visibility = View.VISIBLE

        brightSliderContainer.slider.progressGradientColors = null

        currentLightType = LightType.RGB
    }

    internal fun showW() {
        cctPicker.visibility = View.GONE
        colorPicker.visibility = View.GONE
        rvLightMode.visibility = View.GONE
        brightSliderContainer.visibility = View.VISIBLE

        // 设置 W 滑轮
        currentLightType = LightType.W
        // In W mode only the brightness slider is visible. It gets a two-stop gradient with stops
        // at positions 0 and 1.
        brightSliderContainer.slider.apply {
            progressGradientColors = intArrayOf(
                Color.parseColor("#ACB6D0"),
                Color.parseColor("#FFFFFF")
            )
            progressGradientPositions = floatArrayOf(0f, 1f)
        }
    }

    /**
     * The slider is hidden here, so its gradient is left as it is; showCCT and showRGB reset it.
     */
    internal fun showLightMode() {
        cctPicker.visibility = View.GONE
        colorPicker.visibility = View.GONE
        rvLightMode.visibility = View.VISIBLE
        brightSliderContainer.visibility = View.GONE

        // LightMode不恢复进度条颜色（因为本来就不显示）

        currentLightType = LightType.LightMode
    }

    /**
     * Cancelling first means a second call never adds a duplicate set of observers.
     */
    private fun loadDeviceData() {
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        // If getDeviceById returns null, nothing is observed and deviceEntity stays null.
        val mainJob = lifecycleScope.launch {
            // 主线加载
            DeviceRepository.getInstance(this@ColoredLightActivity).getDeviceById(deviceId)?.let { entity ->
                deviceEntity = entity
                // combine emits whenever either status changes, but the LAN flag is discarded. For
                // example, with cloud true and LAN flipping from false to true, the new pair
                // (true, true) still reaches collectLatest and restarts all observers with Online.
                DeviceStatusManager.observeOnlineStatus(deviceId)
                    .combine(DeviceStatusManager.observeLanOnlineStatus(deviceId)) { onlineStatus, lanOnlineStatus ->
                        onlineStatus to lanOnlineStatus
                    }.collectLatest { (cloudOnline, _) ->
                        val onlineStatus =
                            if (cloudOnline) DeviceStatusManager.OnlineStatus.Online else DeviceStatusManager.OnlineStatus.Offline
                        // 在线状态变化时重新监听各项状态
                        coroutineScope {
                            // coroutineScope waits for all six children. collectLatest cancels the
                            // whole group when a new status pair arrives. An observer whose
                            // capability is missing returns at once.
                            launch { observeSwitchStatus(onlineStatus) }
                            launch { observeBrightStatus(onlineStatus) }
                            launch { observeRGBStatus(onlineStatus) }
                            launch { observeCCTStatus(onlineStatus) }
                            launch { observeLightModeStatus(onlineStatus) }
                            launch { observeCurrentLightModeStatus(onlineStatus) }
                        }
                    }
            }
        }

        coroutineJobs += mainJob
    }

    private suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        protocol.apply {
            if (this !is SwitchFunction) return

            // A null flow observes nothing. Only the exact string "on" counts as on; any other
            // value, including null, shows the switch as off and masks the controls.
            getSwitchFlow(onlineStatus, deviceId)?.collectLatest {
                val isOn = it == "on"
                updateSwitchUI(isOn)
                updateEnabled(isOn)
            }
        }
    }

    private suspend fun observeBrightStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d(TAG, "observeBrightStatus: ")
        protocol.apply {
            if (this !is BrightFunction) return

            // wrap can yield null, and then nothing is collected. Values that are not numbers are
            // logged and ignored.
            brightStatusGuard.wrap(getBrightFlow(onlineStatus, deviceId))?.collectLatest { bright ->
                Log.d(TAG, "getBrightFlow > bright: $bright")
                if (bright is Number) {
                    brightSliderContainer.setValue(bright.toFloat())
                }
            }
        }
    }

    private suspend fun observeRGBStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        protocol.apply {
            if (this !is RGBColorLightFunction) return

            rgbColoStatusGuard.wrap(getRGBFlow(onlineStatus, deviceId))?.collectLatest {
                Log.d(TAG, "getRGBFlow > rgb: $it")
                // A missing key or a non-numeric channel skips the update. The picker is only set
                // when the color differs from what it already shows.
                val r = it?.get("r")
                val g = it?.get("g")
                val b = it?.get("b")
                if (r is Number && g is Number && b is Number) {
                    val color = RGBColor(r.toInt(), g.toInt(), b.toInt())
                    if (colorPicker.getColor() != color) {
                        colorPicker.setColor(color)
                    }
                }
            }
        }
    }

    private suspend fun observeCCTStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        protocol.apply {
            if (this !is ColorTemperatureFunction) return

            cctStatusGuard.wrap(getCCTFlow(onlineStatus, deviceId))?.collectLatest { ct ->
                Log.d(TAG, "getCCTFlow > ct: $ct")
                if (ct is Number) {
                    // toInt truncates, so a reported 42.9 sets 42.
                    cctPicker.setTemperature(ct.toInt())
                }
            }
        }
    }

    private suspend fun observeLightModeStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d(TAG, "开始监听灯光类型")
        protocol.apply {
            if (this !is MultiTypeLightFunction) return

            getLightTypeFlow(onlineStatus, deviceId)?.collectLatest {
                Log.d(TAG, "observeLightModeStatus:灯光类型 $it ")
                // A null type is treated as CCT.
                val lightType = it ?: LightType.CCT
                // UI
                val type = lightType.id
                // A type not in the supported list leaves the selected tab unchanged, but the
                // panels below are still switched.
                val tabIndex = supportLightTypeList.indexOf(lightType)
                if (tabIndex >= 0) tabContainer.setSelectedTab(tabIndex)

                // Compares ids. Any type outside these four leaves the visible panels as they
                // were.
                if (type == LightType.CCT.id) {
                    showCCT()
                } else if (type == LightType.RGB.id) {
                    showRGB()
                } else if (type == LightType.W.id) {
                    showW()
                } else if (type == LightType.LightMode.id) {
                    showLightMode()
                }
            }
        }
    }

    private suspend fun observeCurrentLightModeStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d(TAG, "开始监听灯光场景")
        protocol.apply {
            if (this !is LightModeFunction) return
            getCurrentLightModeFlow(onlineStatus, deviceId)?.collectLatest {
                Log.d(TAG, "getCurrentLightModeFlow > lightMode: $it")
                // This does nothing when the scene list was never built.
                lightModeAdapter?.setSelectedMode(it)
            }
        }
    }

    private fun setupLightModeList() {
        protocol.apply {
            if (this !is LightModeFunction) return
            // Modes without a mapped icon or name carry nulls, and the adapter then skips setting
            // that icon or title.
            val list = getLightModeList().map { LightModeUI(it, getLightModeIconRes(it), getLightModeNameRes(it)) }
            lightModeAdapter = LightModeAdapter(items = list, onItemClick = { lightMode -> handleLightModeSelected(lightMode) })
            // The two columns match the position % 2 column logic in lightModeSpacingDecoration.
            rvLightMode.layoutManager = GridLayoutManager(this@ColoredLightActivity, 2)
            rvLightMode.adapter = lightModeAdapter
            // The grid stays hidden until showLightMode is called.
            rvLightMode.visibility = View.GONE

            val spaceH = resources.getDimensionPixelSize(R.dimen.dp_16)
            val spaceV = resources.getDimensionPixelSize(R.dimen.dp_12)
            rvLightMode.addItemDecoration(lightModeSpacingDecoration(spaceH, spaceV))
        }
    }

    private fun handleLightModeSelected(mode: LightMode) {
        // Uses deviceId directly instead of deviceEntity, so a scene tap is sent even before the
        // entity loads. Null params mean nothing is sent.
        lifecycleScope.launch {
            protocol.apply {
                if (this !is LightModeFunction) return@launch
                val params = getChangeLightModeParams(deviceId, mode)
                if (params == null) return@launch
                Log.d(TAG, "切换灯光情景模式： $params")
                changeDeviceStatusWithErrorHandle(this@ColoredLightActivity, deviceId, params)
            }
        }
    }

    // <editor-fold desc="⚡️ 业务逻辑处理">
    // 开关切换
    private fun handleSwitchToggle() {
        // The toggle params are built from the loaded entity's id. Before the entity loads, a tap
        // does nothing.
        lifecycleScope.launch {
            deviceEntity?.let { entity ->
                protocol.apply {
                    if (this !is SwitchFunction) return@launch
                    changeDeviceStatusWithErrorHandle(this@ColoredLightActivity, entity.deviceId, getToggleParams(entity.deviceId))
                }
            }
        }
    }

    // 灯光类型切换
    internal fun handleLightTypeChange(lightType: LightType) {
        lifecycleScope.launch {
            deviceEntity?.let { entity ->
                protocol.apply {
                    if (this !is MultiTypeLightFunction) return@launch
                    // changeLightType runs on the protocol before the params are built. If the
                    // params are null, only that call happens and no command is sent.
                    changeLightType(lightType)
                    val params = getChangeLightTypeParam(lightType, entity.deviceId) ?: return@launch
                    changeDeviceStatusWithErrorHandle(this@ColoredLightActivity, entity.deviceId, params)
                }
            }
        }
    }

    // 亮度变化监听回调
    private val onProgressChangeListener = object : CustomSlider.OnProgressChangeListener {
        // Only user-driven changes are sent; other changes are only logged. Intermediate sends use
        // the path without error handling, because shouldUpdate is false here.
        override fun onProgressChanged(progress: Float, fromUser: Boolean) {
            if (fromUser) {
                handleBrightChange(progress, false)
            }
            Log.i("ColoredLightActivity", "实时进度: ${progress}%")
        }

        override fun onStartTrackingTouch() {
            Log.i("ColoredLightActivity", "开始调节")
            brightStatusGuard.startControlling()
        }

        // The final value is sent before endControlling, so the last send runs while the guard is
        // still controlling. The CCT and RGB pickers end controlling before sending.
        override fun onStopTrackingTouch(finalProgress: Float) {
            Log.i("ColoredLightActivity", "滑动事件结束 当前进度条为 $finalProgress")
            handleBrightChange(finalProgress, true)
            brightStatusGuard.endControlling()
        }
    }

    /**
     * Non-numeric values are skipped. toInt truncates, so 55.7 sends 55. The current tab type goes
     * to the protocol in the extra map.
     */
    private fun handleBrightChange(bright: Any?, shouldUpdate: Boolean) {
        brightStatusGuard.handleReportStatus {
            deviceEntity?.let { entity ->
                with(protocol) {
                    if (this is BrightFunction && bright is Number) {
                        // When shouldUpdate is true the command goes through
                        // changeDeviceStatusWithErrorHandle; otherwise it goes straight through
                        // OperatorUtil.sendRequestToDevice.
                        val params = getChangeBrightParams(entity.deviceId, bright.toInt(), mapOf("currentLightType" to currentLightType))
                        // 最终值走带错误处理的下发，拖动中直接下发
                        if (shouldUpdate) changeDeviceStatusWithErrorHandle(this@ColoredLightActivity, entity.deviceId, params) else OperatorUtil.sendRequestToDevice(this@ColoredLightActivity, entity.deviceId, params)
                    }
                }
            }
        }
    }

    /**
     * The temperature is passed to the protocol unconverted, as an Any.
     */
    private fun handleCCTChange(ct: Any) {
        cctStatusGuard.handleReportStatus {
            deviceEntity?.let { entity ->
                with(protocol) {
                    if (this is ColorTemperatureFunction) {
                        val params = getChangeCCTParams(entity.deviceId, ct)
                        changeDeviceStatusWithErrorHandle(this@ColoredLightActivity, entity.deviceId, params)
                    }
                }
            }
        }
    }

    /**
     * Every color change, intermediate or final, goes through the error-handled send.
     */
    private fun handleRGBChange(rgb: Map<String, Any>) {
        rgbColoStatusGuard.handleReportStatus {
            deviceEntity?.let { entity ->
                Log.d(TAG, "handleRGBChange: $rgb")
                with(protocol) {
                    if (this is RGBColorLightFunction) {
                        val params = getChangeRGBParams(entity.deviceId, rgb)
                        changeDeviceStatusWithErrorHandle(this@ColoredLightActivity, entity.deviceId, params)
                    }
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="🌙 UI更新辅助方法">
    private fun updateSwitchUI(isOn: Boolean) {
        switchItem.apply {
            // The title and icon are both chosen from the same isOn flag, so they always agree.
            setTitle(getString(if (isOn) R.string.SWITCH_ON else R.string.SWITCH_OFF))
            setLeftIcon(if (isOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off)
        }
    }

    /**
     * Returns null for any mode outside these eight, and the row then shows no icon.
     */
    private fun getLightModeIconRes(mode: LightMode): Int? = when (mode) {
        LightMode.bright -> R.drawable.bright_light
        LightMode.read -> R.drawable.read_light
        LightMode.computer -> R.drawable.work_light
        LightMode.nightLight -> R.drawable.night_light
        LightMode.partyRGB -> R.drawable.party_light
        LightMode.leisureRGB -> R.drawable.leisure_light
        LightMode.colorfulRGB -> R.drawable.colorful_light
        LightMode.softRGB -> R.drawable.soft_light
        else -> null
    }

    private fun getLightModeNameRes(mode: LightMode): Int? = when (mode) {
        LightMode.bright -> R.string.SCENE_BRIGHT
        LightMode.read -> R.string.SCENE_READ
        LightMode.computer -> R.string.SCENE_COMPUTER
        LightMode.nightLight -> R.string.SCENE_NIGHT_LIGHT
        LightMode.partyRGB -> R.string.SCENE_PARTY
        LightMode.leisureRGB -> R.string.SCENE_LEISURE
        LightMode.colorfulRGB -> R.string.SCENE_COLORFUL
        LightMode.softRGB -> R.string.SCENE_SOFT
        else -> null
    }

    /**
     * The mask covers the controls while the light is off and is removed when it turns on.
     */
    private fun updateEnabled(enabled: Boolean) {
        if (enabled) {
            // 恢复状态
            commonMask.hiddenMask()
        } else {
            commonMask.showMask()
        }
    }
    // </editor-fold>

    override fun onDestroy() {
        // lifecycleScope is also cancelled on destroy, which stops the command coroutines launched
        // by the handlers.
        super.onDestroy()
        Log.d(TAG, "onDestroy: ColoredLightActivity")
        coroutineJobs.forEach { it.cancel() }
    }

    // <editor-fold desc="🏷 伴生对象 & 常量定义">
    // RecyclerView 间距装饰类
    private fun lightModeSpacingDecoration(spaceH: Int, spaceV: Int) = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With spaceH = 32 px, the left column gets 16 on its right and the right column gets
            // 16 on its left, giving a 32 px gap. NO_POSITION (-1) gives -1 % 2 = -1, which
            // matches neither branch, so the horizontal offsets stay unset.
            val position = parent.getChildAdapterPosition(view)
            val column = position % 2
            // 水平
            when (column) {
                0 -> { // 左列
                    outRect.left = 0
                    outRect.right = spaceH / 2
                }

                1 -> { // 右列
                    outRect.left = spaceH / 2
                    outRect.right = 0
                }
            }
            // 垂直
            outRect.bottom = spaceV
            // Every row gets spaceV below it, and the top offset is 0 in either branch.
            if (position < 2) { // 第一行
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }
    /**
     * selectedMode starts null, so no row is highlighted until the current-scene flow reports a
     * mode.
     */
    private class LightModeAdapter(private val items: List<LightModeUI>, private val onItemClick: (LightMode) -> Unit, private var selectedMode: LightMode? = null) :
        RecyclerView.Adapter<LightModeAdapter.ViewHolder>() {

        inner class ViewHolder(val item: CKTouchableItem) : RecyclerView.ViewHolder(item)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val ctx = parent.context
            val item = CKTouchableItem(ctx)
            return ViewHolder(item)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = items[position]
            data.iconRes?.also { holder.item.setLeftIcon(it) }
            data.nameRes?.also { holder.item.setTitle(holder.item.context.getString(it)) }
            holder.item.setRightArrowVisible(false)
            // The listener is set again on every bind, so a recycled row always sends the mode at
            // its current position.
            holder.item.setOnClickListener { onItemClick(data.mode) }
            // Only the row whose mode equals selectedMode gets the selected color; every other row
            // gets the normal background.
            val color = if (data.mode == selectedMode) ContextCompat.getColor(holder.item.context, R.color.CardSelectedColor) else ContextCompat.getColor(holder.item.context, R.color.touchItemBg)
            holder.item.setTouchableBackgroundColor(color)
        }

        override fun getItemCount() = items.size

        fun setSelectedMode(mode: LightMode?) {
            selectedMode = mode
            // Rebinds every row, so the old highlight is cleared and the new one is drawn in a
            // single pass.
            notifyDataSetChanged()
        }
    }

    /**
     * Pairs each mode with its optional icon and name resources, which were resolved once when the
     * list was built.
     */
    private data class LightModeUI(
        val mode: LightMode, val iconRes: Int?, val nameRes: Int?
    )

    companion object {
        /**
         * Some logs in the brightness listener use the same text as a literal instead of this
         * constant.
         */
        private const val TAG = "ColoredLightActivity"
    }
    // </editor-fold>
}
