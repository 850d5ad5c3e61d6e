/*
 * Runs the detail screen for a two-zone irrigation valve: each zone has a tab, a manual irrigation
 * switch, an info block, a history row and a warning list, and a shared row picks the volume unit.
 * onCreate wires the views, then observeOnlineStatus restarts the info blocks and the switch, unit
 * and fault collectors on every online-status emission. Those collectors write the shared fields
 * currentChannel, volumeUnit and the per-zone warning lists, which tab switches and the history
 * chart read back later. Opening history first loads seven days of records into lastHistory and
 * only then builds the chart fragment, which opens in CommonFragmentLoaderActivity.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.FaultFunction
import com.galrenex.common.protocol.functions.HistoryFunction
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import com.galrenex.common.protocol.uiids.UIID7048Protocol
import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.protocol.uiids.convertLToImperialGallons
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ConfigItem
import com.galrenex.nspanelpro.ui.details.common.OnOptionSelectedListener
import com.galrenex.nspanelpro.ui.details.common.OptionPickerFragment
import com.galrenex.nspanelpro.ui.details.common.TabChartFragment
import com.galrenex.nspanelpro.ui.details.common.TabConfig
import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueInfoWithChannelBlock
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import com.veltaFen.databinding.ActivitySmartWaterValue7048Binding

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * deviceId, uiid, changeDeviceStatusWithErrorHandle and the lifecycle hooks are not declared in
 * this class; they come from BaseDetailActivity.
 */
class SmartWaterValue7048Activity : BaseDetailActivity() {
    companion object {
        const val TAG = "SmartWaterValue7048Activity"
    }

    /**
     * Assigned first thing in onCreate, so touching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivitySmartWaterValue7048Binding

    /**
     * Zone index, 0 or 1, set by tab selection; it decides which content panel, warning list,
     * history key and zone name are used.
     */
    private var currentChannel = 0

    /**
     * Both blocks are taken from the binding in onCreate and must be assigned before
     * volumeSupportCheck and the online-status collectors touch them.
     */
    private lateinit var infoBlock1: SmartWaterValueInfoWithChannelBlock
    private lateinit var infoBlock2: SmartWaterValueInfoWithChannelBlock

    /**
     * Written by getHistory inside a coroutine and read by getChartFragment; it stays null until a
     * load succeeds, and then the chart gets empty lists.
     */
    @Volatile
    private var lastHistory: Map<String, Any>? = null

    /**
     * The hard cast throws ClassCastException if the config returns another protocol type for this
     * uiid.
     */
    internal lateinit var protocol: UIID7048Protocol

    /**
     * Changed by the device unit flow and by the unit picker; info blocks get the value current
     * when they are initialised, and the chart converts history with it.
     */
    internal var volumeUnit = VolumeUnit.L

    // 分别存储通道1和通道2的警告信息
    private var channel1Warnings: List<SmartWaterFaultFunction.FaultState> = emptyList()
    private var channel2Warnings: List<SmartWaterFaultFunction.FaultState> = emptyList()

    // 通道颜色常量
    private val zone1Color = Color.parseColor("#847EFF")
    private val zone2Color = Color.parseColor("#F5AE5C")

    // 通道名称常量
    private val zone1String by lazy { "${getString(R.string.SMART_WATER_ZONE)} 1" }

    private val zone2String by lazy { "${getString(R.string.SMART_WATER_ZONE)} 2" }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated and set as content before super.onCreate runs.
        binding = ActivitySmartWaterValue7048Binding.inflate(layoutInflater)
        setContentView(binding.root)

        super.onCreate(savedInstanceState)

        // Created after super.onCreate, the point from which this class reads uiid.
        protocol = UIIDCommonConfig.createProtocol(uiid) as UIID7048Protocol

        infoBlock1 = binding.infoBlockContainer1
        infoBlock2 = binding.infoBlockContainer2

        // Order matters: volumeSupportCheck reads protocol and both info blocks, so it runs after
        // they are assigned.
        setupView()
        setupTabs()
        initClickListeners()
        observeOnlineStatus()
        volumeSupportCheck()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupView() {
        // Each title is the zone name, for example "<zone> 1", followed by the manual-irrigation
        // label.
        binding.switchChannel1.setTitle("$zone1String ${getString(R.string.SMART_WATER_MANUAL_IRRIGATION)}")
        binding.switchChannel2.setTitle("$zone2String ${getString(R.string.SMART_WATER_MANUAL_IRRIGATION)}")

        binding.touchableHistory1.setTitle("$zone1String ${getString(R.string.HISTORY_TEXT)}")
        binding.touchableHistory2.setTitle("$zone2String ${getString(R.string.HISTORY_TEXT)}")
    }

    /**
     * Only the names in the pairs are used; the tab position comes from the list index, so zone 1
     * is position 0 and zone 2 is position 1.
     */
    private fun setupTabs() {
        val tabInfos =
            listOf(
                zone1String to 0,
                zone2String to 1,
            )

        tabInfos.forEachIndexed { index, (name, _) ->
            val tabItemView =
                TabItemView(this).apply {
                    setTabText(name)
                    setTabIconVisibility(false)
                    setTabTextSize(versionStyles["tabTextSize"] as? Float)
                    // At build time currentChannel is 0, so only the first tab gets its zone
                    // colour and the second starts white.
                    if (currentChannel != index) {
                        setTabTextColor(
                            androidx.core.content.ContextCompat.getColor(
                                context,
                                R.color.white,
                            ),
                        )
                    } else {
                        // 选中的Tab使用对应的颜色
                        setTabTextColor(if (currentChannel == 0) zone1Color else zone2Color)
                    }
                }
            binding.tabContainer.addTab(tabItemView, index)
        }

        // Matches the initial currentChannel of 0; the listener is attached afterwards.
        binding.tabContainer.setSelectedTab(0)

        binding.tabContainer.setOnTabSelectedListener(
            object : TabSelectionListener {
                override fun onTabSelected(
                    position: Int,
                    tab: TabItemView,
                ) {
                    // The new position drives everything below: the visible panel, the redrawn
                    // warnings and the colour of the selected tab.
                    currentChannel = position
                    updateChannelContent()
                    updateWarnings()
                    tab.setTabTextColor(if (currentChannel == 0) zone1Color else zone2Color)

                    // 将之前选中的tab颜色重置
                    binding.tabContainer.getUnSelectedTabs().forEach { tabItemView ->
                        tabItemView.setTabTextColor(
                            androidx.core.content.ContextCompat.getColor(
                                this@SmartWaterValue7048Activity,
                                R.color.white,
                            ),
                        )
                    }
                }
            },
        )
    }

    private fun updateChannelContent() {
        // For 0 or 1 exactly one panel is visible; any other value would hide both.
        binding.channel1Content.visibility = if (currentChannel == 0) View.VISIBLE else View.GONE
        binding.channel2Content.visibility = if (currentChannel == 1) View.VISIBLE else View.GONE
    }

    private fun initClickListeners() {
        // Both history rows run the same code; the chart chooses its zone data from currentChannel
        // when it is built.
        binding.touchableHistory1.setOnClickListener {
            toHistoryScreen()
        }

        binding.touchableHistory2.setOnClickListener {
            toHistoryScreen()
        }

        binding.touchableUnit.setOnClickListener {
            toUnitSetScreen()
        }

        // The index passed here picks the zone whose toggle parameters the protocol builds.
        binding.switchChannel1.setOnClickListener {
            handleSwitchToggle(0)
        }

        binding.switchChannel2.setOnClickListener {
            handleSwitchToggle(1)
        }

        // 告警消息区域 - 禁止父View滑动
        binding.scrollMessages1.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        binding.scrollMessages2.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    private fun observeOnlineStatus() {
        // collectLatest cancels the previous block when the online status changes, and with it
        // every child started below, so each status gets a fresh set of collectors.
        lifecycleScope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest {
                // The async results are never awaited; async is used only to run both block
                // initialisations as children of the current emission.
                async {
                    initInfoBlock1(it)
                }
                async {
                    initInfoBlock2(it)
                }

                // Four long-lived collectors, each of which returns at once if the protocol offers
                // no flow for this status.
                launch { observeSwitchChannel1(it) }
                launch { observeSwitchChannel2(it) }
                launch { observeVolumeUnit(it) }
                launch { observeFaultState(it) }
            }
        }
    }

    /**
     * 观察通道1开关状态
     */
    internal suspend fun observeSwitchChannel1(onlineStatus: OnlineStatus) {
        // A null flow means no switch state is observed for zone 1 in this status.
        val flow = protocol.getSwitchChannelFlow(onlineStatus, deviceId, 0) ?: return
        flow.collectLatest {
            // Only "on" checks the switch; "off" also stops the info block's counting, while any
            // other value unchecks the switch and leaves counting running.
            binding.switchChannel1.setSwitchStatus(it == "on")
            if (it == "off") {
                infoBlock1.cancelCounting()
            }
        }
    }

    /**
     * 观察通道2开关状态
     */
    internal suspend fun observeSwitchChannel2(onlineStatus: OnlineStatus) {
        val flow = protocol.getSwitchChannelFlow(onlineStatus, deviceId, 1) ?: return
        // Same handling as zone 1, using channel index 1 and infoBlock2.
        flow.collectLatest {
            binding.switchChannel2.setSwitchStatus(it == "on")
            if (it == "off") {
                infoBlock2.cancelCounting()
            }
        }
    }

    /**
     * 观察水量单位
     */
    internal suspend fun observeVolumeUnit(onlineStatus: OnlineStatus) {
        // This local shadows the property; if the protocol does not implement IrrigationFunction
        // the method returns without collecting.
        val protocol = (protocol as? IrrigationFunction)

        val flow = protocol?.getVolumeUnitFlow(onlineStatus, deviceId) ?: return
        flow.collectLatest {
            // Non-Int values are skipped; 0 maps to L, 1 to GAL, and any other Int, such as 2 or
            // 7, maps to IM_GAL.
            val unit = it as? Int ?: return@collectLatest
            volumeUnit =
                when (unit) {
                    0 -> VolumeUnit.L
                    1 -> VolumeUnit.GAL
                    else -> VolumeUnit.IM_GAL
                }
            // Only the unit row label is refreshed here; info blocks keep the unit they were
            // initialised with until the next online-status emission.
            binding.touchableUnit.setRightDesc(volumeUnit.toDisplayString())
        }
    }

    /**
     * 观察故障状态
     */
    internal suspend fun observeFaultState(onlineStatus: OnlineStatus) {
        val protocol = (protocol as? FaultFunction)
        // Returns without collecting when the protocol has no FaultFunction or no flow for this
        // status.
        val flow = protocol?.getFaultStateFlow(onlineStatus, deviceId) ?: return

        flow.collectLatest {
            Log.d(TAG, "observeFaultState: $it")
            // Any list is treated as fault states through an unchecked cast, so a list of other
            // element types would fail later, when channel or toMessage is read.
            if (it is List<*>) {
                // 转换为实际的FaultState列表
                @Suppress("UNCHECKED_CAST")
                val faultStates = it as List<SmartWaterFaultFunction.FaultState>
                // 分别存储通道1和通道2的警告信息
                channel1Warnings = faultStates.filter { it.channel == null || it.channel == 0 }
                channel2Warnings = faultStates.filter { it.channel == null || it.channel == 1 }
                // 更新两个通道的警告显示
                setWarningsForChannel(0, channel1Warnings.map { it.toMessage() })
                setWarningsForChannel(1, channel2Warnings.map { it.toMessage() })
            } else {
                // 没有故障状态时清空两个通道的警告
                channel1Warnings = emptyList()
                channel2Warnings = emptyList()
                setWarningsForChannel(0, emptyList())
                setWarningsForChannel(1, emptyList())
            }
        }
    }

    /**
     * 更新当前通道的警告显示
     */
    private fun updateWarnings() {
        val currentWarnings =
            if (currentChannel == 0) {
                channel1Warnings
            } else {
                channel2Warnings
            }
        setWarningsForChannel(currentChannel, currentWarnings.map { it.toMessage() })
    }

    internal fun initInfoBlock1(onlineStatus: OnlineStatus) {
        // Passes the unit held at this moment and channel 0; a later unit change reaches the block
        // only when this runs again.
        infoBlock1.init(protocol, lifecycleScope, deviceId, onlineStatus, volumeUnit, 0)
    }

    /**
     * 检查水量支持
     */
    private fun volumeSupportCheck() {
        // 获取水量支持情况
        val isSupportVolume = protocol.isSupportVolume(deviceId)
        // 设置水量单位选择器的可见性
        val visibility = if (isSupportVolume) View.VISIBLE else View.GONE
        binding.touchableUnit.visibility = visibility
        infoBlock1.bottomInfoRow.getLeftInfo().visibility = visibility
        infoBlock2.bottomInfoRow.getLeftInfo().visibility = visibility
    }

    internal fun initInfoBlock2(onlineStatus: OnlineStatus) {
        // Same as initInfoBlock1 for channel 1 and infoBlock2.
        infoBlock2.init(protocol, lifecycleScope, deviceId, onlineStatus, volumeUnit, 1)
    }

    /**
     * 处理开关切换
     */
    private fun handleSwitchToggle(channel: Int) {
        lifecycleScope.launch {
            try {
                // Loading shows before the parameters are built and is dismissed in finally,
                // whether the send succeeds or throws.
                GlobalLoading.show(this@SmartWaterValue7048Activity)

                // 生成新的控制参数
                val params = protocol.getToggleParamsForChannel(deviceId, channel)

                changeDeviceStatusWithErrorHandle(this@SmartWaterValue7048Activity, deviceId, params)
            } catch (e: Exception) {
                // Exceptions are only logged, so a failed toggle leaves the switch as it was, with
                // no message on this screen.
                Log.e(TAG, "切换开关失败", e)
            } finally {
                GlobalLoading.dismiss()
            }
        }
    }

    private fun toUnitSetScreen() {
        // Keys 0, 1 and 2 line up with the unit codes read in observeVolumeUnit and with
        // selectedKey below.
        val unitOptions = mutableListOf<ConfigItem>(
            ConfigItem(0, getString(R.string.L)),
            ConfigItem(1, getString(R.string.GAL)),
        )

        val protocol = protocol as? IrrigationFunction

        // The imperial option is added only when the protocol implements IrrigationFunction and
        // reports true; a null protocol leaves two options.
        if (protocol?.isImperialGal(deviceId) == true) {
            unitOptions.add(ConfigItem(2, getString(R.string.IM_GAL)))
        }

        lifecycleScope.launch {
            try {
                val fragment =
                    OptionPickerFragment.newInstance(
                        headerTitle = getString(R.string.CAPACITY_UNIT),
                        selectedKey =
                            when (volumeUnit) {
                                VolumeUnit.L -> 0
                                VolumeUnit.GAL -> 1
                                VolumeUnit.IM_GAL -> 2
                            },
                        configList = unitOptions,
                        listener =
                            object : OnOptionSelectedListener {
                                // Position 0 means L, 1 GAL and anything higher IM_GAL; this
                                // updates only the local unit and its label, and sends nothing to
                                // the device.
                                override fun onOptionSelected(position: Int) {
                                    volumeUnit =
                                        when (position) {
                                            0 -> VolumeUnit.L
                                            1 -> VolumeUnit.GAL
                                            else -> VolumeUnit.IM_GAL
                                        }
                                    binding.touchableUnit.setRightDesc(volumeUnit.toDisplayString())
                                }
                            },
                    )
                // The picker opens through the loader activity; see startFragmentActivity for what
                // reaches it.
                startFragmentActivity(fragment)
            } catch (e: Exception) {
                Log.e(TAG, "打开单位设置失败", e)
            }
        }
    }

    private fun toHistoryScreen() {
        // Shown before the coroutine starts so the indicator appears at once, and dismissed in
        // finally on success or failure.
        GlobalLoading.show(this)
        // 异步加载历史数据
        lifecycleScope.launch {
            try {
                // History must be loaded before the fragment is built, because getChartFragment
                // reads lastHistory when it runs.
                getHistory()

                startFragmentActivity(getChartFragment())
            } catch (e: Exception) {
                Log.e(TAG, "打开历史页面失败", e)
            } finally {
                GlobalLoading.dismiss()
            }
        }
    }

    internal suspend fun getHistory() {
        // Without HistoryFunction this returns silently and lastHistory keeps its earlier value,
        // possibly null.
        val protocol = (protocol as? HistoryFunction) ?: return

        // Asks for 7 days, matching the 7 x-axis labels from generateLast7Days in
        // createTabConfigs.
        val history = protocol.readRecentHistory(this@SmartWaterValue7048Activity, deviceId, 7)

        lastHistory = history
        Log.d(TAG, "getHistory: $lastHistory")
    }

    private fun getChartFragment(): TabChartFragment {
        // 根据当前通道构建时长数据键名
        val durationKey = if (currentChannel == 0) "duration_00" else "duration_01"

        // 获取用水时长数据（根据当前通道）
        @Suppress("UNCHECKED_CAST")
        var durationValues: List<Float> =
            (lastHistory?.get(durationKey) as? List<Float>).orEmpty()

        // 获取用水量数据（做单位换算）
        @Suppress("UNCHECKED_CAST")
        var volumeValues: List<Float> =
            (lastHistory?.get("volume") as? List<Float>).orEmpty()

        // 根据当前单位换算水量
        volumeValues =
            when (volumeUnit) {
                VolumeUnit.GAL -> {
                    volumeValues.map { convertLToGallons(it).toFloat() }
                }

                VolumeUnit.IM_GAL -> {
                    volumeValues.map { convertLToImperialGallons(it).toFloat() }
                }

                else -> {
                    volumeValues
                }
            }

        // 获取通道名称
        val channelName = if (currentChannel == 0) zone1String else zone2String

        Log.d(
            TAG,
            "getChartFragment: channel=$channelName " +
                "durationValues=$durationValues volumeValues=$volumeValues",
        )

        // The fragment gets the valve title and the tab list; the zone name appears only in the
        // duration tab texts.
        return TabChartFragment.newInstance(
            getString(R.string.SMART_WATER_VALVE),
            createTabConfigs(
                durationValues,
                volumeValues,
                channelName,
                volumeUnit,
            ),
        )
    }

    /**
     * Returns the volume tab only when volume is supported, and the duration tab in every case, so
     * the list has one or two entries.
     */
    private fun createTabConfigs(
        durationValues: List<Float>,
        volumeValues: List<Float>,
        channelName: String,
        volumeUnit: VolumeUnit,
    ): List<TabConfig> {
        val xAxisLabels = CommonUtil.generateLast7Days()
        // These lookups give null when versionStyles is empty or a value has another type; the
        // null is passed through to TabConfig as it is.
        val chartTabIconSize = versionStyles["chartTabIconSize"] as? List<Int>
        val chartTabTitleSize = versionStyles["chartTabTitleSize"] as? Float
        val protocol = (protocol as? IrrigationFunction)

        return buildList {
            // Asked through the IrrigationFunction cast; if the protocol lacks it, the volume tab
            // is left out.
            if (protocol?.isSupportVolume(deviceId) == true) {
                val volumeUnitDesc =
                    when (volumeUnit) {
                        VolumeUnit.GAL -> getString(R.string.VOLUME_G)
                        VolumeUnit.IM_GAL -> getString(R.string.VOLUME_G)
                        VolumeUnit.L -> getString(R.string.VOLUME_L)
                    }

                add(
                    TabConfig(
                        title =
                            volumeUnitDesc,
                        iconRes =
                            R.drawable.ic_detail_water_use_duration,
                        // 根据是否有水量数据选择图表类型
                        chartType =
                            if (volumeValues.any { it != 0f }) {
                                ChartConstants.TYPE_COLUMN
                            } else {
                                ChartConstants.TYPE_EMPTY
                            },
                        yValues = volumeValues,
                        unit =
                            when (volumeUnit) {
                                VolumeUnit.GAL -> "G"
                                VolumeUnit.IM_GAL -> "ImG"
                                VolumeUnit.L -> "L"
                            },
                        xLabels = xAxisLabels,
                        iconSize = chartTabIconSize,
                        titleSize = chartTabTitleSize,
                        chartTitle = volumeUnitDesc,
                    ),
                )
            }

            add(
                TabConfig(
                    title =
                        "$channelName ${getString(R.string.DURATION)}",
                    iconRes =
                        R.drawable.ic_detail_water,
                    // 根据是否有时长数据选择图表类型
                    chartType =
                        if (durationValues.any { it != 0f }) {
                            ChartConstants.TYPE_COLUMN
                        } else {
                            ChartConstants.TYPE_EMPTY
                        },
                    yValues = durationValues,
                    unit = "min",
                    xLabels = xAxisLabels,
                    iconSize = chartTabIconSize,
                    titleSize = chartTabTitleSize,
                    chartTitle =
                        "$channelName - ${getString(R.string.DURATION)}",
                ),
            )
        }
    }

    /**
     * 为指定通道设置警告信息
     * @param channel 通道索引（0或1）
     * @param warnings 警告消息列表
     */
    fun setWarningsForChannel(
        channel: Int,
        warnings: List<String>,
    ) {
        val containerRoot = if (channel == 0) binding.containerRoot1 else binding.containerRoot2
        val llMessages = if (channel == 0) binding.llMessages1 else binding.llMessages2

        // 如果没有警告，隐藏容器
        containerRoot.visibility = if (warnings.isEmpty()) View.GONE else View.VISIBLE

        // 清空现有消息
        llMessages.removeAllViews()

        // 添加警告消息
        warnings.forEach { warning ->
            // 添加消息项
            llMessages.addView(
                LinearLayout(this).apply {
                    // One horizontal row per message: a bullet box on the left and the text on the
                    // right.
                    layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                        )
                    orientation = LinearLayout.HORIZONTAL

                    addView(
                        FrameLayout(this@SmartWaterValue7048Activity).apply {
                            // The bullet box is sized from sp, 32 x 32, with a 6 dp gap before the
                            // text, and it centres an 8 dp white dot.
                            layoutParams =
                                LinearLayout.LayoutParams(
                                    UICoverUtils.spToPxExt(32),
                                    UICoverUtils.spToPxExt(32),
                                ).apply { marginEnd = UICoverUtils.dpToPxExt(6) }
                            addView(
                                View(this@SmartWaterValue7048Activity).apply {
                                    layoutParams =
                                        FrameLayout.LayoutParams(
                                            UICoverUtils.dpToPxExt(8),
                                            UICoverUtils.dpToPxExt(8),
                                        ).apply {
                                            gravity = Gravity.CENTER
                                        }
                                    background =
                                        ContextCompat.getDrawable(
                                            context,
                                            R.drawable.bg_circle_white,
                                        )
                                },
                            )
                        },
                    )

                    addView(
                        TextView(this@SmartWaterValue7048Activity).apply {
                            text = warning
                            // Without a unit, setTextSize treats 24f as sp.
                            textSize = 24f
                            setTextColor(ContextCompat.getColor(context, R.color.white))
                            setLineSpacing(UICoverUtils.dpToPxExt(4).toFloat(), 1f)
                            // Zero width with weight 1 makes the text take all width left after
                            // the bullet, so long messages wrap instead of pushing the row wider.
                            layoutParams =
                                LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                ).apply {
                                    weight = 1f
                                }
                        },
                    )
                },
            )
        }
    }

    /**
     * Only the fragment's class name and its arguments bundle go into the intent; the instance
     * built by the caller, and any listener object it holds, is not passed on.
     */
    private fun startFragmentActivity(fragment: Fragment) {
        val intent =
            Intent(
                this,
                CommonFragmentLoaderActivity::class.java,
            )
        intent.putExtra("FRAGMENT_CLASS", fragment.javaClass.name)
        intent.putExtra("ARGS", fragment.arguments)
        startActivity(intent)
    }

    /**
     * Gives the label shown in the unit row; the same string resources back the picker options.
     */
    internal fun VolumeUnit.toDisplayString(): String =
        when (this) {
            VolumeUnit.L -> getString(R.string.L)
            VolumeUnit.GAL -> getString(R.string.GAL)
            VolumeUnit.IM_GAL -> getString(R.string.IM_GAL)
        }

    /**
     * Evaluated when the activity is constructed: inchHandler picks a size branch and, for the
     * second branch, orientationHandler picks between two maps; a null result becomes an empty
     * map, and every lookup then gives null.
     */
    private val versionStyles: Map<String, Any> =
        VersionUtils.inchHandler(
            {
                // Sizes for the first inch branch: tabs 24 sp, chart tab icons 36 x 36 dp and
                // chart tab titles 18 sp.
                mapOf(
                    "tabTextSize" to UICoverUtils.spToPxExt(24f),
                    // 图表Tab图标大小
                    "chartTabIconSize" to
                        listOf(UICoverUtils.dpToPxExt(36), UICoverUtils.dpToPxExt(36)),
                    // 图表Tab标题字号
                    "chartTabTitleSize" to UICoverUtils.spToPxExt(18f),
                )
            },
            {
                // The two orientation maps differ only in chart tab title size, 20 sp against 18
                // sp.
                VersionUtils.orientationHandler(
                    {
                        mapOf(
                            "tabTextSize" to UICoverUtils.spToPxExt(28),
                            // 图表Tab图标大小
                            "chartTabIconSize" to
                                listOf(UICoverUtils.dpToPxExt(46), UICoverUtils.dpToPxExt(46)),
                            // 图表Tab标题字号
                            "chartTabTitleSize" to UICoverUtils.spToPxExt(20f),
                        )
                    },
                    {
                        mapOf(
                            "tabTextSize" to UICoverUtils.spToPxExt(28),
                            // 图表Tab图标大小
                            "chartTabIconSize" to
                                listOf(UICoverUtils.dpToPxExt(46), UICoverUtils.dpToPxExt(46)),
                            // 图表Tab标题字号
                            "chartTabTitleSize" to UICoverUtils.spToPxExt(18f),
                        )
                    },
                )
            },
        ) ?: emptyMap()
}
