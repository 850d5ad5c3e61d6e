/*
 * Drives one RecyclerView card that shows the selected control. A temperature controller gets a
 * half-circle seek bar, mode buttons and indoor temperature and humidity readouts, while a device
 * control gets a TRVFragment hosted in a frame. The init block starts flow collectors for the
 * manager's current item and sorted list, the view model's UI state, the theme and the temperature
 * unit, and keeps each job in uiStateJob so cleanup can cancel it. A Ready state spreads into
 * button, dashboard, trigger-device, preference and run-status updates. The trigger-device and
 * operation-device observers each keep one job that is cancelled before a new one starts. Server
 * history reaches a chart dialog through a StateFlow of ChartState, and a minute updater refreshes
 * the auto-plan display while the page is shown.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.api.TempHumHistoryResponse
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.repository.thermostat.AutoPlan
import com.galrenex.common.repository.thermostat.PreferredTemperature
import com.galrenex.common.repository.thermostat.TCTriggerType
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.galrenex.nspanelpro.ui.details.thermostat.TRVFragment
import com.galrenex.nspanelpro.ui.layout.CommonBottomPopupWindow
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar
import com.galrenex.nspanelpro.ui.layout.HalfCircleSeekBar
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.ui.layout.PopupWindowConfig
import com.galrenex.nspanelpro.ui.layout.ProgressValidator
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.ui.manager.ControlItem
import com.galrenex.nspanelpro.ui.manager.DeviceControlItem
import com.galrenex.nspanelpro.ui.manager.ThermostatControlType
import com.galrenex.nspanelpro.ui.manager.ThermostatViewHolderManager
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.ThermostatViewModel
import com.galrenex.nspanelpro.ui.viewmodel.ThermostatViewModel.ThermostatAction
import com.galrenex.nspanelpro.ui.viewmodel.ThermostatViewModel.UIState
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.veltaFen.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * @description: 温控卡片
 */
class ThermostatViewHolder(
    itemView: View,
    context: Context
) : RecyclerView.ViewHolder(itemView), SplitScreenPageLifecycle {
    /**
     * Frame that hosts the TRVFragment when the current item is a DeviceControlItem. Its id is the
     * container id given to the fragment transaction.
     */
    private val deviceContainer = itemView.findViewById<FrameLayout>(R.id.device_container)
    /**
     * Tag of the fragment last committed into deviceContainer. It is set inside the posted
     * runnable of showDeviceContainer, so it stays null until that message has run.
     * removeDeviceContainer clears it.
     */
    private var fragmentTag: String? = null
    /**
     * First operation device of the current control. updateRunStatus sets it, the observer
     * launched there reads it, and clearDeviceStatusListen resets it to null.
     */
    private var currentOperationDeviceId: String? = null

    /**
     * Returns a copy of the chart values, so a caller holds a list that does not change when
     * updateChartData clears and refills _yValues.
     */
    private fun getYValues(): List<Float> {
        return _yValues.toList()
    }

    // 版本样式映射
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler({
        mapOf(
            "tcName" to listOf(VersionViewStyle.TextStyle(28f)),
            "popupWindow" to listOf(VersionViewStyle.LayoutSizeStyle(246f)),
            "historyIcon" to listOf(
                VersionViewStyle.IconStyle(30f, 30f)
            ),
            "originTempHumidityBlock" to listOf(
                VersionViewStyle.MarginStyle(topDp = 14),
                VersionViewStyle.LayoutSizeStyle(280f)
            ),
            "statusBlock" to listOf(VersionViewStyle.MarginStyle(topDp = 13, bottomDp = 12)),
            "tempHumidityIcon" to listOf(VersionViewStyle.IconStyle(38f, 38f)),
            "tempHumidityText" to listOf(VersionViewStyle.TextStyle(24f)),
            "modeText" to listOf(VersionViewStyle.TextStyle(24f)),
            "modeBtn" to listOf(
                VersionViewStyle.LayoutSizeStyle(210f, 64f),
                VersionViewStyle.MarginStyle(bottomDp = 12)
            ),
            "lockButton" to listOf(
                VersionViewStyle.IconStyle(58f, 58f),
                VersionViewStyle.MarginStyle(leftDp = 110)
            ),
            "enhancedSeekBar" to listOf(
                VersionViewStyle.LayoutSizeStyle(446f, 446f),
                VersionViewStyle.MarginStyle(topDp = 50, rightDp = -222)
            ),
            "tvValue" to listOf(VersionViewStyle.TextStyle(40f)),
            "btnIncrease" to listOf(
                VersionViewStyle.MarginStyle(leftDp = 50, bottomDp = 20),
                VersionViewStyle.IconStyle(55f, 55f)
            ),
            "btnDecrease" to listOf(
                VersionViewStyle.MarginStyle(leftDp = 50, topDp = 15),
                VersionViewStyle.IconStyle(55f, 55f)
            )
        )
    }) ?: mapOf()
    /**
     * Localized strings resolved once from the constructor context. updateTempDashboard,
     * setupChartTabs and getCurrentTabTitle read them with !!, so those keys must stay in this
     * map.
     */
    internal val textMap = mapOf(
        "THERMOSTAT_SCHEDULES_NULL" to context.getString(R.string.THERMOSTAT_SCHEDULES_NULL),
        "HUM_TITLE" to context.getString(R.string.HUM_TITLE),
        "TEMP_TITLE" to context.getString(R.string.TEMP_TITLE),
        "THERMOSTAT_HEAT_TO" to context.getString(R.string.THERMOSTAT_HEAT_TO),
        "THERMOSTAT_COOL_TO" to context.getString(R.string.THERMOSTAT_COOL_TO),
        "HEATING" to context.getString(R.string.HEATING),
        "COOLING" to context.getString(R.string.COOLING),
    )

    /*******************有关控件**********************/
    //温控器图标
    internal val tcListIcon: ImageView = itemView.findViewById(R.id.tcListIcon)

    //温控器名称
    internal val tcName: TextView = itemView.findViewById(R.id.tcName)

    //温控器箭头点击 block
    private val tcListBlock: LinearLayout = itemView.findViewById(R.id.tcListBlock)

    //历史温度图标
    private val historyIcon: ImageView = itemView.findViewById(R.id.historyIcon)

    //锁按钮
    private val lockButton: ImageView = itemView.findViewById(R.id.lockButton)
    /**
     * These three views are handed to StatusViewManager, which statusManager uses to set or clear
     * the heating or cooling indicator.
     */
    private val tcStatusIcon: ImageView = itemView.findViewById(R.id.tcStatusIcon)
    private val tcStatus: LinearLayout = itemView.findViewById(R.id.tcStatus)
    private val tcStatusText: TextView = itemView.findViewById(R.id.tcStatusText)

    //室内温度文字
    private val originTempText: TextView = itemView.findViewById(R.id.originTempText)

    //室内湿度文字
    private val originHumidityText: TextView = itemView.findViewById(R.id.originHumidityText)

    //室内温度图标
    private val originTempIcon: ImageView = itemView.findViewById(R.id.iv_temp)

    //室内湿度图标
    private val originHumidityIcon: ImageView = itemView.findViewById(R.id.iv_humidity)

    //温度湿度block
    private val originTempHumidityBlock: ConstraintLayout =
        itemView.findViewById(R.id.originTempHumidityBlock)

    //温控器状态
    private val statusBlock: LinearLayout = itemView.findViewById(R.id.statusBlock)

    //电源按钮
    private val enableButton: LinearLayout = itemView.findViewById(R.id.enableButton)

    //电源按钮图标
    private val enableIcon: ImageView = itemView.findViewById(R.id.enableIcon)

    //手动按钮
    private val manualButton: LinearLayout = itemView.findViewById(R.id.manualButton)

    //手动按钮图标
    private val manualIcon: ImageView = itemView.findViewById(R.id.manualIcon)

    //自动按钮
    private val autoButton: LinearLayout = itemView.findViewById(R.id.autoButton)

    //自动按钮图标
    private val autoIcon: ImageView = itemView.findViewById(R.id.autoIcon)
    /**
     * Context kept for dialogs, inflation, repositories and fragment transactions.
     * showDeviceContainer and removeDeviceContainer cast it to MainActivity, so the holder has to
     * be built with that activity as its context.
     */
    internal val tcContext: Context = context
    /**
     * Dashboard view. Its inner seekBar holds the manual setpoint in the display unit, and its
     * plus and minus buttons step that value.
     */
    private val enhancedSeekBar = itemView.findViewById<EnhancedSeekBar>(R.id.enhancedSeekBar)
    private val manualText: TextView = itemView.findViewById(R.id.manualText)
    private val autoText: TextView = itemView.findViewById(R.id.autoText)
    private val disableText: TextView = itemView.findViewById(R.id.disableText)
    /**
     * tcPageBlock and tcEmptyBlock are always toggled opposite to each other, by showTCPage and
     * showDefaultPage.
     */
    private val tcPageBlock = itemView.findViewById<ConstraintLayout>(R.id.tcPageBlock)
    private val tcEmptyBlock = itemView.findViewById<Empty>(R.id.tcEmptyBlock)
    internal val container: LinearLayout = itemView.findViewById(R.id.container)
    private val bgIcon: ImageView = itemView.findViewById(R.id.bgIcon)
    private val buttonBlock: LinearLayout = itemView.findViewById(R.id.buttonBlock)


    //创建视图模型
    internal val viewModel: ThermostatViewModel = ThermostatViewModel(context)
    /**
     * Chart points for the selected tab. updateChartData rebuilds them from serverData each time
     * updateChartView runs.
     */
    private val _yValues: MutableList<Float> = mutableListOf()
    /**
     * Main-dispatcher scope that owns chart loading, the run-status and trigger-device observers
     * and the uiState collector. cleanup cancels the individual jobs it tracks.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Latest chart load result. loadChartHistoryData writes it and observeChartState collects it.
     * Because a StateFlow replays its current value, a dialog opened later still gets the last
     * result.
     */
    private val _chartState =
        MutableStateFlow<ChartState>(ChartState.Loading)

    //服务端温湿数据
    private var serverData: TempHumHistoryResponse? = null

    //当前视图
    private var chartViews: ChartViews? = null

    //tab
    private var currentChartTab = 0

    //协程任务集合
    private val uiStateJob = mutableListOf<Job>()

    //有关 ui 更新
    private val celsiusRange = -10f..60f    // 摄氏度范围
    /**
     * The Fahrenheit bounds are the Celsius bounds converted: -10 ℃ is 14 ℉ and 60 ℃ is 140 ℉.
     * Both units therefore cover the same physical span on the seek bar.
     */
    private val fahrenheitRange = 14f..140f // 华氏度范围
    /**
     * Each step belongs to its unit's range: 1 for Fahrenheit and 0.5 for Celsius. Celsius spans
     * (60 - -10) / 0.5 = 140 steps and Fahrenheit spans (140 - 14) / 1 = 126 steps.
     */
    private val fahrenheitStep = 1f
    private val celsiusStep = 0.5f


    //温控器选择弹窗
    private var popupWindow: CommonBottomPopupWindow.Builder? = null
    /**
     * The one in-flight history request. A new load cancels it before starting another.
     */
    private var chartUpdateJob: Job? = null
    /**
     * Time in milliseconds of the last accepted history request. A value of 0 lets the next load
     * through, which is why choosing a control in the popup resets it.
     */
    private var lastUpdateTime: Long = 0

    //图表对话框
    private var chartDialog: Dialog? = null
    /**
     * Collector feeding the dialog's views. It is replaced on each dialog setup, so only the
     * newest view set receives chart states.
     */
    private var chartStateJob: Job? = null

    //分钟级更新
    private var minuteUpdater: ThermostatUIUtils.MinuteUpdater? = null

    //状态懒加载
    internal val statusManager by lazy {
        // Built on first use, so the status views are wrapped only when a status is first set or
        // cleared.
        ThermostatUIUtils.StatusViewManager(tcStatus, tcStatusText, tcStatusIcon)
    }

    //触发设备上线监听任务
    private var triggerDeviceOnlineJob: Job? = null

    //动作设备状态监听任务
    private var deviceStatusUpdateJob: Job? = null

    //触发设备 ID 和更新任务
    private var currentTriggerDeviceId: String? = null
    /**
     * Job running processDeviceInfo. Whether it is non-null is part of the duplicate check in
     * updateTriggerDeviceInfo, so clearing it makes the next call start a fresh observer.
     */
    private var updateTriggerDeviceInfoJob: Job? = null

    /**
     * Views and the popup builder are set up first, then the collectors are launched. Their bodies
     * are dispatched to the main looper rather than run inline, so the listeners, unit range,
     * styles and current control applied below are normally in place before the first emission is
     * handled.
     */
    init {
        // 初始化视图配置
        initViewConfig()

        // 开始收集UI状态
        Logger.d(TAG, "初始化温控器页面 ")
        startCollectingUiState()

        // 设置事件监听器
        setupEventListeners()

        // 初始化 1分钟 刷新实例
        minuteUpdater = ThermostatUIUtils.MinuteUpdater {
            // Every tick refreshes the preference icon and dashboard for the current control.
            // updateAutoModel returns early unless the trigger type is AUTO.
            Log.d(TAG, " 整点更新自动计划UI ")
            updateAutoModel()
        }


        // Sets the seek bar step and bounds for the unit in effect before any state arrives.
        updateTemperatureRange()
        applyVersionStyles()

        // Applies the manager's current item right away, so the card shows the right page, or the
        // empty page for null, before the control flow emits anything.
        updateCurrentControl(ThermostatViewHolderManager.getCurrentControl())
    }

    /**
     * Each key missing from versionStyles is skipped, so with an empty map every view keeps its
     * layout values. One list can style several views: "modeBtn" gives all three mode buttons a
     * 210 × 64 size and a 12 dp bottom margin.
     */
    private fun applyVersionStyles() {
        versionStyles["tcName"]?.let { styles ->
            ViewStyleApplier.applyStyles(tcName, styles)
        }
        versionStyles["originTempHumidityBlock"]?.let { styles ->
            ViewStyleApplier.applyStyles(originTempHumidityBlock, styles)
        }
        versionStyles["historyIcon"]?.let { styles ->
            ViewStyleApplier.applyStyles(historyIcon, styles)
        }
        versionStyles["tempHumidityIcon"]?.let { styles ->
            ViewStyleApplier.applyStyles(originHumidityIcon, styles)
            ViewStyleApplier.applyStyles(originTempIcon, styles)
        }
        versionStyles["tempHumidityText"]?.let { styles ->
            ViewStyleApplier.applyStyles(originHumidityText, styles)
            ViewStyleApplier.applyStyles(originTempText, styles)
            // The status text shares the readout text style, so it matches the temperature and
            // humidity sizes.
            ViewStyleApplier.applyStyles(tcStatusText, styles)
        }
        versionStyles["statusBlock"]?.let { styles ->
            ViewStyleApplier.applyStyles(statusBlock, styles)
        }
        versionStyles["modeText"]?.let { styles ->
            ViewStyleApplier.applyStyles(manualText, styles)
            ViewStyleApplier.applyStyles(autoText, styles)
            ViewStyleApplier.applyStyles(disableText, styles)
        }
        versionStyles["modeBtn"]?.let { styles ->
            ViewStyleApplier.applyStyles(manualButton, styles)
            ViewStyleApplier.applyStyles(autoButton, styles)
            ViewStyleApplier.applyStyles(enableButton, styles)
        }
        versionStyles["enhancedSeekBar"]?.let { styles ->
            ViewStyleApplier.applyStyles(enhancedSeekBar, styles)
        }

        // The plus and minus buttons inside enhancedSeekBar are styled separately from the seek
        // bar itself.
        versionStyles["btnIncrease"]?.let { styles ->
            ViewStyleApplier.applyStyles(enhancedSeekBar.btnIncrease, styles)
        }
        versionStyles["btnDecrease"]?.let { styles ->
            ViewStyleApplier.applyStyles(enhancedSeekBar.btnDecrease, styles)
        }
    }

    /**
     * A null item shows the empty page and stops both device listeners. A DeviceControlItem swaps
     * in the fragment and hides the dashboard views. Any other item shows the dashboard and
     * removes the fragment. The name is set in both non-null cases.
     */
    internal fun updateCurrentControl(currentControl: ControlItem?) {
        Log.d(TAG, "updateCurrentControl: $currentControl")
        if (null == currentControl) {
            showDefaultPage()
            clearDeviceStatusListen()
            return
        }

        showTCPage()
        if (currentControl is DeviceControlItem) {
            // The previous device's fragment is removed before a new one is posted, so switching
            // devices replaces the hosted fragment rather than stacking a second one.
            removeDeviceContainer()
            showDeviceContainer()
            hiddenThermostatContainer()
        } else {
            showThermostatContainer()
            removeDeviceContainer()
        }
        // 设备名称
        tcName.text = currentControl.name
    }

    /**
     * Reads the item from ThermostatViewHolderManager rather than from the caller. The uiid comes
     * from the payload map and is 0 when the payload is not a map or the value is not an Int. The
     * tag embeds the current time, so each call produces a new tag.
     */
    private fun showDeviceContainer() {
        val currentControl = ThermostatViewHolderManager.getCurrentControl()
        val deviceId = currentControl?.id
        val uiid = (currentControl?.payload as? Map<*, *>)?.get("uiid") as? Int ?: 0
        val fragTag = "thermostat_device_${deviceId}_${System.currentTimeMillis()}"
        deviceId?.let {
            // The transaction runs in a runnable posted to the frame. fragmentTag is only recorded
            // when that runnable executes.
            deviceContainer.post {
                fragmentTag = fragTag
                val activity = tcContext as MainActivity
                val fragmentManager = activity.supportFragmentManager
                val existingFragment = fragmentManager.findFragmentByTag(fragTag)
                Log.d(TAG, "showDeviceContainer: $existingFragment ")
                if (existingFragment == null && deviceContainer != null) {
                    Log.d(TAG, "beginTransaction deviceId: $it uiid:$uiid")
                    // replace swaps out any fragment already in the container.
                    // commitAllowingStateLoss lets the commit go ahead even after the activity has
                    // saved its state.
                    fragmentManager.beginTransaction()
                        .replace(
                            deviceContainer.id,
                            TRVFragment.newInstance(it, uiid, false),
                            fragTag
                        ).commitAllowingStateLoss()
                }
            }

        } ?: run {
            Logger.d(TAG, "showDeviceContainer 错误，没有设备 id")
        }
    }

    /**
     * Only the fragment under the stored tag is removed. The tag is cleared in every case, so a
     * second call finds nothing to remove.
     */
    private fun removeDeviceContainer() {
        Log.d(TAG, "removeDeviceContainer: $fragmentTag")
        val activity = tcContext as MainActivity
        val fragmentManager = activity.supportFragmentManager
        fragmentTag?.let { tag ->
            val fragment = fragmentManager.findFragmentByTag(tag)
            fragment?.let {
                fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }
        fragmentTag = null
    }


    private fun hiddenThermostatContainer() {
        handleThermostatContainerShow(false)
    }


    private fun showThermostatContainer() {
        handleThermostatContainerShow(true)
    }

    /**
     * A single flag shows or hides every dashboard view. GONE is used rather than INVISIBLE, so
     * hidden views take no layout space.
     */
    private fun handleThermostatContainerShow(isNeed: Boolean) {
        val visibility = if (isNeed) View.VISIBLE else View.GONE
        enhancedSeekBar.visibility = visibility
        historyIcon.visibility = visibility
        originTempHumidityBlock.visibility = visibility
        statusBlock.visibility = visibility
        buttonBlock.visibility = visibility
        bgIcon.visibility = if (isNeed) View.VISIBLE else View.GONE

    }


    //配置 view
    private fun initViewConfig() {

        // Enlarges the tap areas of the list header and the history icon beyond their drawn
        // bounds.
        tcListBlock.expandTouchArea(50, 50)
        with(ViewExtensions) { historyIcon.expandTouchArea(50) }
        //创建选择弹窗
        popupWindow = CommonBottomPopupWindow.builder(tcContext)
    }

    /**
     * Marks this adapter position as the current panel in PannelsRepository and requests history,
     * subject to the one-minute limit. It then starts the minute updater and refreshes the auto
     * display at once instead of waiting for the first tick.
     */
    override fun onPageShow() {
        // 刷新当前页面 onPanelView ui
        PannelsRepository.setCurrentPanel(absoluteAdapterPosition)
        super.onPageShow()
        // 触发 viewModel 温控器服务器历史数据更新
        loadChartHistoryData()
        minuteUpdater?.start()
        updateAutoModel()
    }

    /**
     * Only the minute updater stops on hide. History, status and trigger observers keep running
     * until cleanup or a control change.
     */
    override fun onPageHide() {
        super.onPageHide()
        minuteUpdater?.stop()
    }

    /**
     * The return inside let exits updateAutoModel itself. A missing control or any trigger type
     * other than AUTO leaves the UI untouched.
     */
    private fun updateAutoModel() {
        getCurrentControl()?.let { ctrl ->
            if (ctrl.triggerType != TCTriggerType.AUTO) return
            // 更新 ui 提示
            updateTemperaturePreference(ctrl)
            updateTempDashboard(ctrl)
        }
    }


    //加载图表历史数据
    private fun loadChartHistoryData() {

        // Nothing is requested without a current control. Requests are limited by
        // MIN_UPDATE_INTERVAL: after a load at t = 0 ms, a call at 59 999 ms returns early and a
        // call at 60 000 ms goes ahead.
        val control = getCurrentControl()
        if (control == null) {
            return
        }
        val currentTime = System.currentTimeMillis()

        if (currentTime - lastUpdateTime < MIN_UPDATE_INTERVAL) {
            Log.d(TAG, "1分钟内不重复请求")
            return
        }
        // The time is recorded before the request runs, so a failed or empty result also blocks
        // another attempt for a minute.
        lastUpdateTime = currentTime

        // 取消之前的协程, 并开始新的协程
        chartUpdateJob?.cancel()
        // Loading is published first so the dialog can show progress. A non-null result is cached
        // in serverData and published as Success, null becomes Empty, and a thrown exception
        // becomes Error with its message or a fallback text.
        chartUpdateJob = coroutineScope.launch {
            _chartState.value = ChartState.Loading
            try {
                // getOrNull turns a failed Result into null, so that path ends as Empty rather
                // than Error. Only exceptions thrown outside the Result reach the catch.
                val res = viewModel.getChartSourceData().getOrNull()

                if (res != null) {
                    serverData = res
                    _chartState.value = ChartState.Success(res)
                } else {
                    _chartState.value = ChartState.Empty
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载图表数据失败", e)
                _chartState.value = ChartState.Error(e.message ?: "未知错误")
            }

        }
    }


    //获取当前 模型
    internal fun getCurrentControl(): TempControl? {
        // Returns the view model's TempControl. It is kept apart from the ControlItem held by
        // ThermostatViewHolderManager, and the two are read in different places in this class.
        val currentControl = viewModel.currentControl
        Log.d(TAG, "getCurrentControl: $currentControl")
        return currentControl
    }

    /**
     * Locks the setpoint UI by selecting the lock button, hiding the step buttons, disabling the
     * seek bar and moving it to its minimum. The stored manual setpoint is not changed.
     * updateTempDashboard checks lockButton.isSelected to apply the lock again after each state.
     */
    internal fun lockManualMode() {
        lockButton.isSelected = true // 锁按钮被选中
        enhancedSeekBar.setBtnInvisible(true)
        enhancedSeekBar.seekBar.setDisable(true)
        enhancedSeekBar.seekBar.setProgress(enhancedSeekBar.seekBar.minProgress) // seekBar 的 progress 复位
    }


    //解除手动模式锁定
    internal fun unlockManualMode() {
        lockButton.isSelected = false
        enhancedSeekBar.setBtnInvisible(false)
        enhancedSeekBar.seekBar.setDisable(false)
        val currentControl = getCurrentControl()
        // Restores the stored setpoint in the display unit, for example manualTemplateF when
        // Fahrenheit is set. With no current control the bar stays at its minimum.
        val progress = if (isFahrenheit()) {
            currentControl?.manualTemplateF
        } else {
            currentControl?.manualTemplate
        }
        enhancedSeekBar.seekBar.setProgress(progress ?: enhancedSeekBar.seekBar.minProgress)
    }


    //是否正在拖动 seekBar
    private var seekBarMove = false

    /**
     * Each button tap launches its handler in a new Main scope, passes this holder to it, and
     * keeps the job in uiStateJob so cleanup can cancel taps that have not finished.
     */
    private fun setupEventListeners() {//温控器名称点击
        tcListBlock.setOnClickListener {
            val job = CoroutineScope(Dispatchers.Main).launch {
                PopupMenuClickHandler(this@ThermostatViewHolder).handle()
            }
            uiStateJob.add(job)
        }

        //锁定button 点击
        lockButton.setOnClickListener {
            val job = CoroutineScope(Dispatchers.Main).launch {
                ManualModeToggleHandler(this@ThermostatViewHolder, it).handle()
            }
            uiStateJob.add(job)
        }
        //电源 button 点击
        enableButton.setOnClickListener {
            val job = CoroutineScope(Dispatchers.Main).launch {
                DisableHandler(this@ThermostatViewHolder).handle()
            }
            uiStateJob.add(job)
        }
        //自动 button 点击
        autoButton.setOnClickListener {
            val job = CoroutineScope(Dispatchers.Main).launch {
                AutoModeHandler(this@ThermostatViewHolder).handle()
            }
            uiStateJob.add(job)

        }
        //手动 button 点击
        manualButton.setOnClickListener {
            val job = CoroutineScope(Dispatchers.Main).launch {
                ManualModeHandler(this@ThermostatViewHolder).handle()
            }
            uiStateJob.add(job)
        }
        //监听 seekbar 进度变化
        enhancedSeekBar.seekBar.setOnProgressChangeListener(object :
            HalfCircleSeekBar.OnProgressChangeListener {
            // Progress arrives in the display unit, and both units are derived from it before
            // sending. For example, 68 on a Fahrenheit bar is sent as the Celsius value of 68 ℉
            // together with 68.
            override fun onProgressChanged(progress: Float) {
                val celsius =
                    if (isFahrenheit()) ThermostatUtils.fahrenheitToCelsius(progress) else progress
                val fahrenheit =
                    if (isFahrenheit()) progress else ThermostatUtils.celsiusToFahrenheit(progress)

                Log.d(TAG, "onProgressChanged: progress $progress")

                viewModel.sendAction(
                    ThermostatAction.SetManualTemperature(
                        celsius,
                        fahrenheit,
                    )
                )
                // While this flag is true, updateTempDashboard does not move the bar under the
                // user's finger. onStopTrackingTouch sets it back to false.
                seekBarMove = true
            }


            override fun onStopTrackingTouch(progress: Float) {
                seekBarMove = false
            }

        })

        //点击 + - 按钮
        enhancedSeekBar.setOnBtnClickListener(object : EnhancedSeekBar.OnBtnClickListener {
            // Unlike a drag, a button press never sets seekBarMove, so the next dashboard update
            // moves the bar to the stored setpoint.
            override fun OnBtnClicked(progress: Float) {

                // The button value is in the display unit, and both units are derived from it.
                val celsius =
                    if (isFahrenheit()) ThermostatUtils.fahrenheitToCelsius(progress) else progress
                val fahrenheit =
                    if (isFahrenheit()) progress else ThermostatUtils.celsiusToFahrenheit(progress)
                Log.d(TAG,
                    "OnBtnClicked: progress $progress")
                viewModel.sendAction(
                    ThermostatAction.SetManualTemperature(
                        celsius,
                        fahrenheit,
                    )
                )
            }

            // Suspends until PinCodeHelper.pinCodeUnlockedHandle returns, and passes its Boolean
            // back to the seek bar as the button check.
            override suspend fun OnBtnClickVaild(): Boolean {
                return PinCodeHelper.pinCodeUnlockedHandle(tcContext)
            }
        })

        //点击历史按钮
        historyIcon.setOnClickListener {
            // Opens the history chart. showClimateDialog returns early if a chart dialog is
            // already showing.
            showClimateDialog()
        }


        //PIN 码锁定时禁止修改 seekbar 进度
        enhancedSeekBar.seekBar.setValidator(object : ProgressValidator {
            // newProgress and currentProgress are ignored. Every move is refused while
            // PinCodeHelper.needPinCodeUnlock() returns true.
            override fun validate(
                newProgress: Float,
                currentProgress: Float
            ): Boolean {
                val canChange = !PinCodeHelper.needPinCodeUnlock()
                return canChange // 返回 true 允许更新，false 锁定当前进度
            }

            // A refused move launches the PIN unlock callback in its own Main scope, and the job
            // is tracked for cleanup.
            override fun validatedFailCallback() {
                val job = CoroutineScope(Dispatchers.Main).launch {
                    PinCodeUnlockCallback(this@ThermostatViewHolder).invoke()
                }
                uiStateJob.add(job)
            }
        })
    }

    //开始收集UI状态
    private fun startCollectingUiState() {

        // Five collectors are started: the manager's current item, the sorted list, the view model
        // state, the theme and the temperature unit. Each job goes into uiStateJob.
        Log.d(TAG, "开始收集UI状态")
        // 观察当前控制设备的变化
        val controlItemJob = CoroutineScope(Dispatchers.Main).launch {
            // filterNotNull keeps null items away from CurrentControlCollector. The null case is
            // handled only by the init call to updateCurrentControl.
            ThermostatViewHolderManager.getCurrentControlItemFlow().filterNotNull().collect(
                CurrentControlCollector(this@ThermostatViewHolder)
            )

        }
        uiStateJob.add(controlItemJob)

        // 观察当前右边列表的变化
        val sortControlsJob = CoroutineScope(Dispatchers.Main).launch {
            // Collects the sorted control list through SortedControlsCollector for the lifetime of
            // the holder.
            ThermostatViewHolderManager.getSortedControlsFlows().collect(
                SortedControlsCollector(this@ThermostatViewHolder)
            )
        }
        uiStateJob.add(sortControlsJob)


        // 观察UI状态流
        val job = viewModel.uiState.onEach { state ->
            if (ThermostatViewHolderManager.getCurrentControl() is DeviceControlItem) return@onEach

            // States are dropped while the manager's current item is a DeviceControlItem, so no
            // state redraws the dashboard while the fragment is shown. Otherwise Ready redraws the
            // card and Loading shows the empty page and stops the listeners.
            when (state) {

                is UIState.Ready -> {
                    updateUI(state)
                }

                UIState.Loading -> {
                    showDefaultPage()
                    clearDeviceStatusListen()
                }
            }


        }.launchIn(coroutineScope)
        uiStateJob.add(job)


        // collectLatest cancels an unfinished background update when a newer theme arrives.
        // Exceptions from the flow are logged so they do not escape the launch.
        val themeStateJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                ThemeRepository.themeFlow.collectLatest {
                    BackgroundColorUpdater(this@ThermostatViewHolder).invoke(it)
                }
            } catch (e: Exception) {
                Log.e("BrowserViewHolder", "收集主题状态异常", e)
            }
        }
        uiStateJob.add(themeStateJob)

        // A unit change reaches TemperatureUnitUpdater. collectLatest drops an unfinished update
        // when the unit changes again.
        val temperatureUnitStateJob = CoroutineScope(Dispatchers.Main).launch {
            CommonDataRepository.getTemperatureUnitFlow().collectLatest {
                TemperatureUnitUpdater(this@ThermostatViewHolder).invoke(it)
            }
        }
        uiStateJob.add(temperatureUnitStateJob)
    }

    //更新温度范围
    internal fun updateTemperatureRange() {
        // 温度区间
        val currentControl = getCurrentControl()
        Log.d(TAG, "updateTemperatureRange: isFahrenheit:${isFahrenheit()}")
        // The bounds and step follow the unit in effect. In Fahrenheit the bar runs 14..140 in
        // steps of 1, and in Celsius -10..60 in steps of 0.5.
        val range = if (isFahrenheit()) fahrenheitRange else celsiusRange
        val step = if (isFahrenheit()) fahrenheitStep else celsiusStep
        val seekBar = enhancedSeekBar.seekBar.apply {
            //设置步长
            setStep(step)
            setMinMaxProgress(range.start, range.endInclusive)
            // 更新当前值显示
            if (currentControl != null) {
                val progress =
                    if (isFahrenheit()) currentControl.manualTemplateF else currentControl.manualTemplate
                // The progress comes from the stored setpoint in the same unit as the new bounds.
                setProgress(progress, false)
            }
        }
        Log.d(
            TAG,
            "updateTemperatureRange min max: ${enhancedSeekBar.seekBar.minProgress} ${enhancedSeekBar.seekBar.maxProgress} ${enhancedSeekBar.seekBar.step}"
        )
    }


    /**
     * 更新UI状态
     */
    private fun updateUI(state: UIState.Ready) {
        // Flow: empty list → empty page; missing item → reset index or empty page; otherwise
        // buttons, dashboard, trigger readout, preference icon and run status in that order. Any
        // exception is logged, and the views keep whatever was set before it.
        Log.d(TAG, "更新UI - 状态: $state")

        try {
            Log.d(TAG, "温控器列表: ${state.controls}")

            val controls = state.controls

            // With no controls there is nothing to show, so the empty page appears and both device
            // listeners stop.
            if (controls.isEmpty()) {
                showDefaultPage()
                clearDeviceStatusListen()
                return
            }

            showTCPage()
            // getOrNull returns null for an activeIndex past the end of the list instead of
            // throwing.
            val currentControl = state.controls.getOrNull(state.activeIndex)
            tcName.text = currentControl?.name
            // The history icon shows only when showChart is true. INVISIBLE keeps its space in the
            // layout.
            historyIcon.visibility = if (currentControl?.showChart == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            // For an index outside the list, the view model is sent back to index 0 and this pass
            // ends, leaving the redraw to the next state. For example, 3 controls with activeIndex
            // 5 send SetActiveIndex(0). At index 0 with no item, the empty page is shown.
            if (currentControl == null) {
                Log.d(TAG, "当前温控器不存在")
                // 如果没有找到，可能是索引越界，尝试重置
                if (state.activeIndex != 0) {
                    // 设置为第一个
                    viewModel.sendAction(
                        ThermostatAction.SetActiveIndex(
                            0
                        )
                    )
                    return
                }
                showDefaultPage()

                // 清空
                clearDeviceStatusListen()
                return
            }

            // 更新当前状态
            val currentTempControl = state.currentControl!!

            // 更新按钮状态
            updateButtonState(
                currentTempControl,
                enableButton,
                enableIcon,
                autoButton,
                autoIcon,
                manualButton,
                manualIcon,
            )

            // 更新温度
            updateTempDashboard(currentTempControl)

            // 更新触发设备设备信息
            updateTriggerDeviceInfo(currentTempControl.trigger)

            updateTemperaturePreference(currentTempControl)

            // updateRunStatus cancels and relaunches the operation-device observer on every Ready
            // state that has an operation device.
            updateRunStatus(currentTempControl)

        } catch (e: Exception) {
            Log.e(TAG, "更新UI时出错", e)
        }
    }


    /**
     * Disabled controls get no icon. MANUAL shows the preference icon only when the preferred
     * temperature equals manualTemplate exactly. AUTO uses the preference of the current plan.
     * Other trigger types leave the icon unchanged.
     */
    private fun updateTemperaturePreference(currentControl: TempControl) {
        //未启用时不显示偏好图标
        if (!currentControl.enable) {
            enhancedSeekBar.setPreferenceModeIcon(null)
            return
        }
        Log.d(TAG, "updateTemperaturePreference: $currentControl")

        if (currentControl.triggerType == TCTriggerType.MANUAL) {
            val pref = currentControl.manualPreferredTemperature
            Log.d(TAG, "updateTemperaturePreference MANUAL: $pref")
            if (pref != null) {
                // The comparison uses the Celsius field whatever the display unit. A preference of
                // 21 matches a setpoint of 21.0, and 21.5 clears the icon.
                if (pref.temperature.toFloat() == currentControl.manualTemplate) {
                    enhancedSeekBar.setPreferenceModeIcon(
                        ThermostatRes.getIconFromTemperaturePreference(
                            pref.preference
                        )
                    )
                } else {
                    enhancedSeekBar.setPreferenceModeIcon(null)
                }
            } else {
                enhancedSeekBar.setPreferenceModeIcon(null)
            }

        }
        if (currentControl.triggerType == TCTriggerType.AUTO) {
            val pref = findTemperaturePreferenceFormAutoPlan(currentControl.autoPlans)
            Log.d(TAG, "updateTemperaturePreference AUTO: $pref")
            if (pref != null) {
                enhancedSeekBar.setPreferenceModeIcon(
                    ThermostatRes.getIconFromTemperaturePreference(
                        pref.preference
                    )
                )
                return
            }
            enhancedSeekBar.setPreferenceModeIcon(null)
        }

    }

    /**
     * Returns null for a null or empty plan list, or when ThermostatUtils.findCurrentAutoPlan
     * finds no plan for now. Otherwise it returns that plan's preferredTemperature.
     */
    private fun findTemperaturePreferenceFormAutoPlan(autoPlans: List<AutoPlan>?): PreferredTemperature? {
        if (autoPlans != null && autoPlans.isEmpty()) {
            return null
        }

        if (autoPlans != null) {
            val currAutoPlan = ThermostatUtils.findCurrentAutoPlan(autoPlans)
            if (currAutoPlan != null) {
                return currAutoPlan.preferredTemperature
            }
        }
        return null

    }

    //显示温控器页面
    internal fun showTCPage() {
        // Each visibility is written only when it differs, so repeated calls change nothing.
        if (tcPageBlock.visibility == View.GONE) {
            tcPageBlock.visibility = View.VISIBLE
        }
        if (tcEmptyBlock.visibility == View.VISIBLE) {
            tcEmptyBlock.visibility = View.GONE
        }
    }


    //更新温控器执行状态
    private fun updateRunStatus(currentControl: TempControl) {
        // Only the first id in operations is watched. With none, the status indicator is cleared
        // and no new observer starts.
        Log.d(TAG, "更新温控器执行状态 ${currentControl.operations}")
        val currentOperationDeviceId = currentControl.operations.firstOrNull()

        // 没有操作设备
        if (currentOperationDeviceId == null) {
            statusManager.clearStatus()
            return
        }

        this.currentOperationDeviceId = currentOperationDeviceId

        Log.d(TAG, "监听执行设备状态: $currentOperationDeviceId")

        clearDeviceStatusUpdateJob()
        // debounce(500) reduces a burst of status changes within 500 ms to the last one, and
        // collectLatest cancels a running update when a newer status arrives. RunStatusUpdater
        // receives this launch scope.
        deviceStatusUpdateJob = coroutineScope.launch {
            DeviceStatusManager.observeDeviceStatus(this@ThermostatViewHolder.currentOperationDeviceId!!)
                .debounce(500)
                .collectLatest {
                    RunStatusUpdater(this@ThermostatViewHolder, this@launch).invoke(it)
                }
        }
    }

    // 更新设备状态 ctrl 和 状态
    internal fun handleStatusUpdate(
        control: TempControl,
        deviceStatus: DeviceStatusManager.DeviceStatus?
    ) {
        // The indicator shows only for enabled controls whose type is "cold" or "heat". Every
        // other case clears it.
        if (!control.enable) {
            statusManager.clearStatus()
            return
        }

        when (control.type) {
            "cold", "heat" -> processTemperatureControl(control, deviceStatus)
            else -> statusManager.clearStatus()
        }
    }

    //温度相关更新
    private fun processTemperatureControl(
        control: TempControl,
        deviceStatus: DeviceStatusManager.DeviceStatus?
    ) {
        Log.d(TAG, "执行设备状态变化: $deviceStatus $control")
        // 设备离线 或者 设备的状态
        val scheduleList = viewModel.getSceneListByTCId(control.id)

        // The schedule whose trigger type matches the control's is preferred, with a MANUAL
        // schedule as the fallback. For example, an AUTO control with only a MANUAL schedule uses
        // that schedule.
        var activeSchedule = scheduleList.find { scene ->
            scene.associatedDevice.params.triggerType == control.triggerType
        }

        if (null == activeSchedule) {
            activeSchedule = scheduleList.find { scene ->
                scene.associatedDevice.params.triggerType == TCTriggerType.MANUAL
            }
        }

        // Only the first operation's deviceInfo params are checked against the device status. A
        // missing schedule, operation or deviceInfo falls through to clearing the status below.
        activeSchedule?.operations?.firstOrNull()?.deviceInfo?.let {
            val (textKey, iconRes) = when (control.type) {
                "cold" -> "COOLING" to R.drawable.tc_cold_state
                "heat" -> "HEATING" to R.drawable.tc_hot_state
                else -> {
                    statusManager.clearStatus()
                    return
                }
            }

            val validRes =
                DeviceStatusValidator.validateStatus(deviceStatus, it.params, control.triggerType)

            Log.d(TAG, "processTemperatureControl: validRes:$validRes")

            // The heating or cooling label and icon show only when the validator reports isOn. A
            // missing label falls back to an empty string.
            if (validRes.isOn) {
                statusManager.setStatus(textMap[textKey] ?: "", iconRes)
                return

            } else {
                statusManager.clearStatus()
                return
            }

        }

        statusManager.clearStatus()
    }

    /**
     * Same effect as lockManualMode but leaves the lock button's selected state alone. It is used
     * for disabled and AUTO controls.
     */
    private fun disableTempDashboard() {
        enhancedSeekBar.setBtnInvisible(true)
        enhancedSeekBar.seekBar.setDisable(true)
        enhancedSeekBar.seekBar.setProgress(enhancedSeekBar.seekBar.minProgress)
    }

    /**
     * The hint follows the type: "cold" uses the cool-to text, "heat" the heat-to text, and
     * anything else an empty hint. A disabled control then shows an empty value, no lock and no
     * icon. AUTO shows the current plan's temperature on a disabled bar. MANUAL shows the setpoint
     * and handles the lock.
     */
    internal fun updateTempDashboard(currentControl: TempControl) {
        // 更新文案
        var hintText: String = when (currentControl.type) {
            "cold" -> textMap["THERMOSTAT_COOL_TO"]!!
            "heat" -> textMap["THERMOSTAT_HEAT_TO"]!!
            else -> {
                ""
            }
        }
        // The unit label is read from the current setting on every call, so a unit change shows on
        // the next dashboard update.
        enhancedSeekBar.setValueText(hintText, getTempUnit())

        /**
         * 温控器未启用
         */
        if (!currentControl.enable) {
            // 禁用仪表盘
            disableTempDashboard()
            // 显示空值
            enhancedSeekBar.setNullValue()
            //关闭锁按钮
            lockButton.visibility = View.INVISIBLE
            enhancedSeekBar.setPreferenceModeIcon(null)
            return
        }


        //自动计划温度
        if (currentControl.triggerType == TCTriggerType.AUTO) {
            // 禁用仪表盘
            disableTempDashboard()
            // 隐藏锁
            lockButton.visibility = View.INVISIBLE
            // A null autoPlans is treated as an empty list. With no current plan the temperature
            // is null and the center shows the empty value.
            val autoPlan = ThermostatUtils.findCurrentAutoPlan(currentControl.autoPlans ?: listOf())
            Log.d(TAG, "updateTempDashboard 自动模式 自动计划：$autoPlan")
            val temperature = if (isFahrenheit()) {
                autoPlan?.temperatureF
            } else {
                autoPlan?.temperature
            }
            if (temperature != null) {
                enhancedSeekBar.updateValueDisplay(
                    progress = temperature.toFloat()
                )
                enhancedSeekBar.setNormalValue()
            } else {
                enhancedSeekBar.setNullValue()
            }

            return
        }


        // 手动温度
        if (currentControl.triggerType == TCTriggerType.MANUAL) {
            // The displayed setpoint uses the stored value in the display unit, such as
            // manualTemplateF for Fahrenheit. No conversion happens here.
            val temperature: Float = if (isFahrenheit()) {
                currentControl.manualTemplateF
            } else {
                currentControl.manualTemplate
            }

            // 更新中心温度
            enhancedSeekBar.updateValueDisplay(temperature)
            // 显示锁定
            lockButton.visibility = View.VISIBLE
            // 锁定状态
            if (lockButton.isSelected) {
                // The lock outlives state updates because the selected flag is checked here on
                // every MANUAL redraw.
                lockManualMode()
                return
            }
            // 锁定状态，但是具备锁UI的情况下，修改成自动模式再切回来需要恢复UI
            if (!enhancedSeekBar.seekBar.isEnabled) {
                // The view's enabled flag is read directly. Enabling the bar again also shows the
                // step buttons and restores the normal value text.
                enhancedSeekBar.seekBar.setDisable(false)
                enhancedSeekBar.setBtnInvisible(false)
                enhancedSeekBar.setNormalValue()
            }
            // 未拖动时同步进度条
            if (!seekBarMove) {
                enhancedSeekBar.seekBar.setProgress(temperature)
            }
        }
    }

    private fun isFahrenheit(): Boolean {
        // Only a stored unit value of 1 counts as Fahrenheit. Every other value is treated as
        // Celsius.
        return CommonDataRepository.getTemperatureUnit() == 1
    }

    //展示空页面
    internal fun showDefaultPage() {
        // The counterpart of showTCPage. Visibilities are written only when they differ.
        if (tcEmptyBlock.visibility == View.GONE) {
            tcEmptyBlock.visibility = View.VISIBLE
        }

        if (tcPageBlock.visibility == View.VISIBLE) {
            tcPageBlock.visibility = View.GONE
        }
    }


    //选择列表 --start
    //展示温控器列表
    internal fun showPopupMenu(anchorView: View) {

        // The width is the last LayoutSizeStyle listed under "popupWindow", 246 in the map above,
        // and 326 when the key or style is missing. The number is passed to PopupWindowConfig
        // unchanged.
        val model = versionStyles["popupWindow"]?.filterIsInstance<VersionViewStyle.LayoutSizeStyle>()
            ?.lastOrNull()

        val width = model?.width?.toInt() ?: 326
        val config = PopupWindowConfig(width)
        val controlList = ThermostatViewHolderManager.getSortedControls()
        val currentControl = ThermostatViewHolderManager.getCurrentControl()

        // An item whose id matches the manager's current item gets the selected icon. The payload
        // carries the ControlItem back to the click listener.
        val items = controlList.map { item ->
            Log.d(TAG, "showPopupMenu: map ${item.id} ansd ${currentControl?.id}")

            if (item.id == currentControl?.id) {
                PopupItem(
                    icon = R.drawable.tc_ic_select,
                    text = item.name,
                    payload = item
                )
            } else {
                PopupItem(
                    icon = R.drawable.tc_ic_un_select,
                    text = item.name,
                    payload = item
                )
            }
        }


        popupWindow?.run {
            setConfig(config)
            setItems(items)
            // For TEMP_CONTROL items, the view model's active index is moved to that id's
            // position. Every selection becomes the manager's current item. lastUpdateTime is
            // reset so the next page show reloads history, and the device listeners are cleared so
            // the next state starts them again.
            setOnItemClickListener { position, item ->
                Log.d(TAG, "PopupMenu OnItemClickListener:  payload:${item.payload} item: $item")
                (item.payload as? ControlItem)?.let {
                    // 设备类型
                    if (it.type == ThermostatControlType.TEMP_CONTROL) {
                        val controlIndex =
                            viewModel.getControlListIndexByID(tcId = it.id)
                        viewModel.sendAction(
                            ThermostatAction.SetActiveIndex(
                                controlIndex
                            )
                        )
                    }
                    ThermostatViewHolderManager.setCurrentControlItem(it)

                }
                lastUpdateTime = 0
                clearDeviceStatusListen()
            }
            // Dismissing the menu unselects the list icon, whatever way it closed.
            setOnDismissListener {
                tcListIcon.isSelected = false
            }

            // The menu is shown against the anchor with an offset of -4 dp converted to pixels.
            build().show(anchorView, UICoverUtils.dpToPxExt(-4))
        }
    }


    /**
     * Each map entry is destructured into an (icon, background) pair. An enabled control takes the
     * power-on pair and the mode set for its trigger type, falling back to the "default" set,
     * which must exist because of !!. A disabled control takes the power-off pair and the default
     * set.
     */
    fun updateButtonState(
        currentTempControl: TempControl,
        enableButton: View,
        enableIcon: ImageView,
        autoButton: View,
        autoIcon: ImageView,
        manualButton: View,
        manualIcon: ImageView,
    ) {

        if (currentTempControl.enable) {
            // Set power button
            ThermostatRes.powerResMap[true]?.let { (iconRes, backgroundRes) ->
                enableIcon.setImageResource(iconRes)
                enableButton.setBackgroundResource(backgroundRes)
            }

            // Set mode buttons
            val resMap =
                ThermostatRes.modeResMap[currentTempControl.triggerType]
                    ?: ThermostatRes.modeResMap["default"]!!
            resMap["auto"]?.let { (iconRes, backgroundRes) ->
                autoIcon.setImageResource(iconRes)
                autoButton.setBackgroundResource(backgroundRes)
            }
            resMap["manual"]?.let { (iconRes, backgroundRes) ->
                manualIcon.setImageResource(iconRes)
                manualButton.setBackgroundResource(backgroundRes)
            }
        } else {
            // Set power button
            ThermostatRes.powerResMap[false]?.let { (iconRes, backgroundRes) ->
                enableIcon.setImageResource(iconRes)
                enableButton.setBackgroundResource(backgroundRes)
            }

            // Set mode buttons
            ThermostatRes.modeResMap["default"]?.let { resMap ->
                resMap["auto"]?.let { (iconRes, backgroundRes) ->
                    autoIcon.setImageResource(iconRes)
                    autoButton.setBackgroundResource(backgroundRes)
                }
                resMap["manual"]?.let { (iconRes, backgroundRes) ->
                    manualIcon.setImageResource(iconRes)
                    manualButton.setBackgroundResource(backgroundRes)
                }
            }
        }
    }

    /**
     * Each button runs its optional callback and then dismisses. Because the dialog is cancelable,
     * the back key can close it without running either callback.
     */
    internal fun showConfirmDialog(
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ) {
        val dialog = Dialog(tcContext)

        val view = LayoutInflater.from(tcContext).inflate(R.layout.custom_confirm_dialog, null)
        Log.d(TAG, "showConfirmDialog: -2")
        dialog.setContentView(view)
        dialog.setCancelable(true)

        val window = dialog.window
        window?.apply {
            setLayout(WRAP_CONTENT, WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC222222")))
            setBackgroundDrawableResource(android.R.color.transparent)


            // The size that takes effect is the last one assigned, through attributes: 400 × 260
            // dp converted to pixels, centered.
            val width = (tcContext.resources.displayMetrics.widthPixels * 0.8).toInt()
            this.setLayout(width, WRAP_CONTENT)
            attributes?.apply {
                this.width = UICoverUtils.dpToPxExt(400)
                this.height = UICoverUtils.dpToPxExt(260)
                this.gravity = Gravity.CENTER
            }
            this.attributes = attributes


        }

        // The cancel callback runs before dismiss, so it still sees the dialog on screen.
        view.findViewById<CardView>(R.id.btnCancel).setOnClickListener {
            onCancel?.invoke()
            dialog.dismiss()
        }

        view.findViewById<CardView>(R.id.btnConfirm).setOnClickListener {
            onConfirm?.invoke()
            dialog.dismiss()
        }

        dialog.show()
    }

    //展示图表
    private fun showClimateDialog() {
        // 避免重复打开
        if (chartDialog?.isShowing == true) return
        // A new dialog is built whenever none is showing. Its views are bound and a load is
        // requested inside apply, before show.
        chartDialog = Dialog(tcContext, R.style.TransparentDialog).apply {
            // 加载xml布局
            Log.d(TAG, "showClimateDialog: ${ThermostatRes.historyChartLayoutId}")
            setContentView(ThermostatRes.historyChartLayoutId)
            setCanceledOnTouchOutside(true)

            window?.apply {
                setGravity(8)
                setBackgroundDrawable(ColorDrawable(0))
                setLayout(MATCH_PARENT, MATCH_PARENT)
                setCanceledOnTouchOutside(true)
            }
            // State collection starts before the load. If the load is throttled, the StateFlow
            // still replays the last result into the new views.
            setupChartDialog(this)
            loadChartHistoryData()
        }.also { it.show() }
    }

    /**
     * Views found once in the chart dialog, so the collector and tab listener can update them
     * without searching again.
     */
    data class ChartViews(
        val title: TextView,
        val emptyBlock: Empty,
        val wrapper: LinearLayout,
        val chart: LineChartView,
        val tabContainer: TabLayoutContainer,
    )

    /**
     * The four chart outcomes. Success carries the response, Error carries a message, and Loading
     * and Empty carry nothing.
     */
    sealed class ChartState {
        object Loading : ChartState()
        data class Success(val data: TempHumHistoryResponse) : ChartState()
        data class Error(val message: String) : ChartState()
        object Empty : ChartState()
    }

    //设置 dialog
    private fun setupChartDialog(dialog: Dialog) {


        // Replaces chartViews with the new dialog's views on every open. Tabs are built before
        // observation starts, so the first state finds them in place.
        val tabContainer = dialog.findViewById<TabLayoutContainer>(R.id.tabContainer)
        chartViews = ChartViews(
            title = dialog.findViewById(R.id.chartTitle),
            emptyBlock = dialog.findViewById(R.id.emptyBlock),
            wrapper = dialog.findViewById(R.id.chartWrapper),
            chart = dialog.findViewById(R.id.lineChartView),
            tabContainer = tabContainer,
        )
        dialog.findViewById<ImageView>(R.id.closeBtn).apply {
            with(ViewExtensions) { expandTouchArea(20) }
            setOnClickListener {
                dialog.dismiss()
            }
        }


        setupChartTabs()
        observeChartState()
    }

    private fun setupChartTabs() {
        // The casts require thermostatStylesAdapter to hold an IconStyle under "tabIconSize" and a
        // TextStyle under "tabTextSize". Any other type throws a ClassCastException here.
        val chartViews = chartViews ?: return
        val iconStyle =
            VersionUtils.getAdapterKey<Any>(thermostatStylesAdapter, "tabIconSize") as VersionViewStyle.IconStyle
        val textStyle =
            VersionUtils.getAdapterKey<Any>(thermostatStylesAdapter, "tabTextSize") as VersionViewStyle.TextStyle


        //设置Tab
        listOf(
            Triple(R.drawable.tab_ic_tem, textMap["TEMP_TITLE"]!!, 0),
            Triple(R.drawable.tab_ic_hum, textMap["HUM_TITLE"]!!, 1)
        ).forEach { (iconRes, text, position) ->
            addChartTab(chartViews, this, textStyle, iconStyle, iconRes, text, position)

        }

        // 设置默认选中
        chartViews.tabContainer.setSelectedTab(currentChartTab)
        // Choosing a tab records the position and rebuilds the chart from the cached serverData.
        // No new request is made.
        chartViews.tabContainer.setOnTabSelectedListener(object : TabSelectionListener {
            override fun onTabSelected(position: Int, tab: TabItemView) {
                currentChartTab = position
                updateChartView()
            }

            // The default selection rule is kept unchanged.
            override fun shouldSelectTab(position: Int): Boolean {
                return super.shouldSelectTab(position)
            }


        })
    }

    /**
     * Builds one tab. The text size is applied only when a style is given, and the icon size is
     * converted from dp to pixels.
     */
    private fun addChartTab(
        chartViews: ChartViews,
        holder: ThermostatViewHolder,
        textStyle: VersionViewStyle.TextStyle?,
        iconStyle: VersionViewStyle.IconStyle,
        iconRes: Int,
        text: String,
        position: Int,
    ) {
        val tabContainer = chartViews.tabContainer
        val tabItem = TabItemView(holder.tcContext).apply {
            textStyle?.textSizeSp?.let { setTabTextSize(it) }

        }

        tabItem.setTabText(text)
        tabItem.setTabIconVisibility(true)
        tabItem.setTabIcon(iconRes)
        tabItem.setTabIconSize(
            UICoverUtils.dpToPxExt(iconStyle.width).toInt(),
            UICoverUtils.dpToPxExt(iconStyle.height).toInt()
        )

        // The position given here matches currentChartTab: 0 for temperature and 1 for humidity.
        tabContainer.addTab(tabItem, position)
    }

    /**
     * The earlier collector is cancelled first, so only the newest dialog's views receive states.
     */
    private fun observeChartState() {
        val chartViews = chartViews ?: return
        chartStateJob?.cancel()
        chartStateJob = coroutineScope.launch {
            _chartState.collect(ChartStateCollector(chartViews, this@ThermostatViewHolder))
        }
    }

    //更新图表视图
    internal fun updateChartView() {
        // With no points, the empty block replaces the chart. Otherwise the tab picks the unit and
        // line color: tab 0 uses "℃", tab 1 uses "%RH", and any other tab an empty unit.
        val chartViews = chartViews ?: return
        updateChartData()

        // 数据为空时
        if (getYValues().isEmpty()) {
            chartViews.emptyBlock.visibility = View.VISIBLE
            chartViews.wrapper.visibility = View.GONE
            return
        }

        // 有数据时
        chartViews.emptyBlock.visibility = View.GONE
        chartViews.wrapper.visibility = View.VISIBLE

        // 获取当前 tab 的单位和颜色
        val (unit, value) = when (currentChartTab) {
            0 -> "℃" to "#F5CD52"
            1 -> "%RH" to "#268AFF"
            else -> "" to "#000000"
        }

        // The title joins the localized tab title and the unit, for example the humidity title
        // followed by "%RH".
        chartViews.title.text = "${getCurrentTabTitle()}${unit}"
        chartViews.chart.apply {
            setUnit(unit)
            setData(getYValues())
            setLineColor(value)
            // 设置X轴标签
            val hourData = CommonUtil.getOneDayHourArr()
            // Every hour of the day becomes an X label, and showHours chooses which of them are
            // drawn.
            setXLabels(hourData.allHours)
            setShowXLabels(hourData.showHours)
        }
    }

    // 获取当前标题
    private fun getCurrentTabTitle(): String {
        return when (currentChartTab) {
            0 -> textMap["TEMP_TITLE"]!!
            1 -> textMap["HUM_TITLE"]!!

            else -> ""
        }
    }

    /**
     * Tab 1 reads humidity, and every other tab reads temperature. The hourly list is reversed
     * before plotting, so [20, 21, 22] becomes [22f, 21f, 20f]. A null serverData gives no points
     * and shows the empty block.
     */
    private fun updateChartData() {
        _yValues.clear()
        _yValues.addAll(
            when (currentChartTab) {

                1 -> serverData?.humHistory?.hourly ?: emptyList()
                else -> (serverData?.tempHistory?.hourly ?: emptyList())
            }
                .reversed()
                .map { it.toFloat() }
        )
    }
    //选择列表 --end


//触发设备状态 --start


    internal fun updateTriggerDeviceInfo(
        newTriggerDeviceId: String?,
        isNeedUpdate: Boolean = false
    ) {

        // A call returns early only when the id is unchanged, isNeedUpdate is false and an
        // observer job exists. Two calls with "a" keep the first observer. A call with "a" and
        // isNeedUpdate = true restarts it without writing currentTriggerDeviceId.
        if (currentTriggerDeviceId == newTriggerDeviceId && !isNeedUpdate && updateTriggerDeviceInfoJob != null) {
            Log.d(
                TAG,
                "相同[触发设备] ID 不再重复监听状态 $currentTriggerDeviceId"
            )
            return
        }

        if (!isNeedUpdate) {
            currentTriggerDeviceId = newTriggerDeviceId
        }

        clearUpdateTriggerDeviceInfoJob()
        // The online watcher is cancelled too, so a watcher for the previous device stops before a
        // new one may start.
        triggerDeviceOnlineJob?.cancel()
        triggerDeviceOnlineJob = null

        updateTriggerDeviceInfoJob = coroutineScope.launch {
            // kotlinx CancellationException is this java.util.concurrent type. Rethrowing it keeps
            // the generic catch from resetting the readout when the job is cancelled on purpose.
            try {
                processDeviceInfo(newTriggerDeviceId)
            } catch (e: CancellationException) {
                throw e // 重要：重新抛出取消异常
            } catch (e: Exception) {
                Log.d(TAG, "updateTriggerDeviceInfo 异常 $e")
                resetToDefaultValues()
            }
        }
    }

    // 清理协程
    private fun clearUpdateTriggerDeviceInfoJob() {
        updateTriggerDeviceInfoJob?.cancel()
        updateTriggerDeviceInfoJob = null
    }

    // 清理协程
    private fun clearDeviceStatusUpdateJob() {
        deviceStatusUpdateJob?.cancel()
        deviceStatusUpdateJob = null
    }

    /**
     * Each failed check resets the readout: no id, unknown device, or a protocol that is not an
     * InfoShowCardFunction. An offline device resets and starts an online watcher. Otherwise the
     * card flow is collected, which keeps updateTriggerDeviceInfoJob active for as long as the
     * flow runs.
     */
    private suspend fun processDeviceInfo(currentTriggerDeviceId: String?) {
        // For a null id, the elvis resets the readout and returns Unit from this function.
        val device =
            DeviceRepository.getInstance(tcContext).getDeviceById(currentTriggerDeviceId ?: return resetToDefaultValues())

        // 获取不到设备
        if (device == null) {
            resetToDefaultValues()
            return
        }

        // 是否能够触发卡片显示数据
        val protocol = UIIDCommonConfig.createProtocol(device.uiId)
        val infoShowCardFunc = protocol as? InfoShowCardFunction
        if (infoShowCardFunc == null) {
            resetToDefaultValues()
            return
        }

        val deviceStatus =
            DeviceStatusManager.getDeviceStatus(currentTriggerDeviceId)
        val onlineStatus = DeviceStatusManager.getOnlineStatus(deviceStatus)
        Log.d(
            TAG,
            "updateTriggerDeviceInfo: $onlineStatus $deviceStatus"
        )

        when (onlineStatus) {
            // 状态为离线时，显示默认值并监听上线
            DeviceStatusManager.OnlineStatus.Offline -> {
                resetToDefaultValues()
                // The watcher is stored in its own field, so updateTriggerDeviceInfo and cleanup
                // can cancel it apart from the info job.
                triggerDeviceOnlineJob =
                    coroutineScope.launch {
                        DeviceOnlineObserver(
                            this@ThermostatViewHolder,
                            currentTriggerDeviceId
                        ).observe()
                    }
            }

            // 正常状态下，处理数据
            else -> {
                if (deviceStatus == null) {
                    Log.d(TAG, "updateTriggerDeviceInfo deviceStatus 为null")
                    resetToDefaultValues()
                    return
                }

                // A null flow ends the function and leaves the readout as it was.
                val cardFlow = infoShowCardFunc.getCardShowInfo(
                    tcContext,
                    onlineStatus,
                    currentTriggerDeviceId
                ) ?: return

                // Each emitted card replaces the previous readout. collectLatest drops an
                // unfinished update when a newer card arrives.
                cardFlow.collectLatest { cardInfo ->
                    Log.d(
                        TAG,
                        "updateTriggerDeviceInfo getCardShowInfo: $cardInfo"
                    )
                    processTemperatureHumidityInfo(cardInfo as Any)
                }
            }
        }
    }

    /**
     * Returns the unit suffix for the current setting, used for the dashboard label and the
     * readout text.
     */
    private fun getTempUnit(): String {
        return if (isFahrenheit()) {
            "℉"
        } else "℃"
    }

    // 处理温度湿度信息
    private fun processTemperatureHumidityInfo(cardInfo: Any) {
        // A card that is not a map is logged and ignored, leaving the previous readout on screen.
        if (cardInfo !is Map<*, *>) {
            Log.d(TAG, "updateTriggerDeviceInfo info 不是map $cardInfo")
            return
        }

        // Missing fields fall back to "--", "℃" and "%RH". When the panel shows Celsius and the
        // card says ℉, the value is converted: 77 ℉ is 25 ℃. The panel's own unit is always the
        // suffix.
        if (cardInfo["type"] == "TemperatureHumidity") {
            var temperature: Any = cardInfo["temperature"] as? String ?: "--"
            val humidity = cardInfo["humidity"] as? String ?: "--"
            val tempUnit = cardInfo["tempUnit"] as? String ?: "℃"
            val finalTempUnit = getTempUnit()
            val humUnit = cardInfo["humidityUnit"] as? String ?: "%RH"

            if (tempUnit != "℃" && !isFahrenheit()) {
                temperature = ThermostatUtils.fahrenheitToCelsius(temperature)
            }
            if (isFahrenheit() && tempUnit == "℃") {
                temperature = ThermostatUtils.celsiusToFahrenheit(temperature)
            }

            // The trigger device's reported temperature is converted into the display unit here:
            // anything not in ℃ is turned into Celsius when the panel shows Celsius, and if the
            // panel shows Fahrenheit a Celsius value is turned into Fahrenheit. A converted value equal to exactly 0f
            // is shown as "--", so a real reading of zero is also shown as missing. When the raw
            // value stays a String, it never equals 0f and is printed as is.
            if (temperature == 0f) {
                temperature = "--"
            }

            updateUiValues("$temperature$finalTempUnit", "$humidity$humUnit")
        }

        // Thermostat cards read the unit from "temperatureUnit" rather than "tempUnit", and carry
        // no humidity, so humidity always shows "--%RH".
        if (cardInfo["type"] == "Thermostat") {
            var temperature: Any = cardInfo["temperature"] as? String ?: "--"
            val tempUnit = cardInfo["temperatureUnit"] as? String ?: "℃"
            var finalTempUnit = getTempUnit()

            if (tempUnit != "℃" && !isFahrenheit()) {
                temperature = ThermostatUtils.fahrenheitToCelsius(temperature)
            }
            if (isFahrenheit() && tempUnit == "℃") {
                temperature = ThermostatUtils.celsiusToFahrenheit(temperature)
            }

            if (temperature == 0f) {
                temperature = "--"
            }

            updateUiValues("$temperature$finalTempUnit", "--%RH")
        }
    }

    // 重置为默认值
    private fun resetToDefaultValues() {
        // Shows placeholders with the current unit and forgets the trigger id. The next
        // updateTriggerDeviceInfo call with the same id is then not treated as a duplicate.
        updateUiValues("--${getTempUnit()}", "--%RH")
        currentTriggerDeviceId = null
    }

    // 更新UI显示的温度和湿度
    private fun updateUiValues(temperature: String, humidity: String) {
        // Both readouts are replaced together. Callers pass text that already carries its unit.
        originTempText.text = temperature
        originHumidityText.text = humidity
    }
//触发设备状态 --end

    // 清理监听
    internal fun clearDeviceStatusListen() {
        // Stops the trigger-info and run-status observers and forgets both ids. The online watcher
        // is cancelled separately in updateTriggerDeviceInfo and cleanup.
        clearUpdateTriggerDeviceInfoJob()
        clearDeviceStatusUpdateJob()
        currentTriggerDeviceId = null
        currentOperationDeviceId = null
    }

    // 资源清理
    fun cleanup() {
        // Cancels the tracked jobs and releases the popup builder, chart dialog, chart views and
        // cached data. It then stops the device listeners, the minute updater and the online
        // watcher.
        Log.d(TAG, "清理温控器页面资源")

        // 取消所有协程
        uiStateJob.forEach { it.cancel() }
        uiStateJob.clear()

        // The builder is cleared before the field is nulled, so a later showPopupMenu call finds
        // no builder and does nothing.
        popupWindow?.clear()
        popupWindow = null

        chartUpdateJob?.cancel()
        chartStateJob?.cancel()
        chartStateJob = null
        // The dialog is dismissed and its views dropped, so a collector that is still running has
        // no views to update.
        chartDialog?.dismiss()
        chartDialog = null
        chartViews = null
        _yValues.clear()
        serverData = null

        //清理状态监听

        clearDeviceStatusListen()

        minuteUpdater?.stop()

        triggerDeviceOnlineJob?.cancel()
        triggerDeviceOnlineJob = null
    }

    companion object {
        const val TAG: String = "ThermostatViewHolder"
        /**
         * One minute in milliseconds, 60 × 1000 = 60 000. It is the shortest gap between two
         * history requests in loadChartHistoryData.
         */
        private const val MIN_UPDATE_INTERVAL = 60 * 1000L
    }
}
