/*
 * Runs a grid card for a dimmable single-color light, keeping a brightness slider, a percentage
 * label and a switch button in step with the device. Each online-status change restarts two
 * collectors on a main-thread scope that read the switch and brightness flows from the protocol
 * and repaint colors, text and the slider. While the user drags, brightness requests are sent at
 * most once per throttle window, and the final value is committed on release. unbind cancels the
 * collectors and detaches listeners, and cleanup cancels the scope itself, so cleanup must come
 * last.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.light

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.layout.CommonSlider
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

class DimmableSingleColorLight(context: Context, container: View) : BaseThingGridViewHolder(context, container) {
    // 追踪最后更新亮度的时间
    private var lastUpdateBrightTime = 0L

    companion object {
        private const val TAG = "DimmableSingleColorLight"
        /**
         * Each screen type maps to three rows of three layout ids, with null where no layout is
         * given; main_thing_common appears only as the first entry of the first row, which is the
         * layout handleContainerClick treats specially.
         */
        val screenLayoutMap: Map<GridConfig.ScreenType, List<List<Int?>>> = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_dimmable_single_color_light_1,
                    R.layout.main_thing_dimmable_single_color_light_1
                ),
                listOf(R.layout.main_thing_dimmable_single_color_light_1, R.layout.main_thing_dimmable_single_color_light_1, R.layout.main_thing_dimmable_single_color_light_1),
                listOf(R.layout.main_thing_dimmable_single_color_light_1, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_dimmable_single_color_light_2, R.layout.main_thing_dimmable_single_color_light_2),
                listOf(R.layout.main_thing_dimmable_single_color_light_1, R.layout.main_thing_dimmable_single_color_light_2, R.layout.main_thing_dimmable_single_color_light_2),
                listOf(R.layout.main_thing_dimmable_single_color_light_1, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_dimmable_single_color_light_2, R.layout.main_thing_dimmable_single_color_light_2),
                listOf(R.layout.main_thing_dimmable_single_color_light_1, R.layout.main_thing_dimmable_single_color_light_1, R.layout.main_thing_dimmable_single_color_light_1),
                listOf(R.layout.main_thing_dimmable_single_color_light_1, null, null)
            )
        )
    }

    // 状态变量
    private var isOn = false
    /**
     * Holds only the collector jobs so they can be cancelled on rebind or unbind without
     * cancelling the scope.
     */
    private val coroutineJobs = arrayListOf<Job>()
    /**
     * SupervisorJob keeps one failed child from cancelling its sibling or the scope, and
     * Dispatchers.Main lets collectors touch views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The same guard instance wraps the reported brightness flow and the outgoing brightness
     * requests, tying the two paths together.
     */
    private val brightStatusGuard by lazy {
        DeviceStatusGuard()
    }
    /**
     * Minimum gap in milliseconds between intermediate drag requests.
     */
    private var throttleTime = 500L

    /**
     * Last brightness shown in the label, whether from a drag or a device report, truncated to an
     * integer.
     */
    private var currentBright = 1

    /**
     * Stays null until the switch flow first emits, then mirrors isOn.
     */
    override val statusOverrideFlow: StateFlow<Boolean?> get() = _statusOverrideFlow
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)

    // UI 组件
    private var brightSliderContainer: ConstraintLayout? = null
    private var brightSlider: CommonSlider? = null
    private var brightSliderText: TextView? = null
    private var semiSwitchButton: MaterialCardView? = null

    // Initialize UI components
    init {
        // findViewById returns null for ids the chosen layout lacks, so every field stays
        // nullable; a view of the wrong type throws, and the exception is only logged.
        try {
            brightSliderContainer = container.findViewById(R.id.brightSliderContainer)
            brightSlider = container.findViewById(R.id.brightSlider)
            brightSliderText = container.findViewById(R.id.brightSliderText)

            semiSwitchButton = container.findViewById(R.id.semiSwitchButton)
        } catch (e: Exception) {
            Log.e(TAG, "初始化单色灯卡片失败", e)
        }
    }

    /**
     * Collectors are restarted first, then the UI is repainted at once from the current isOn and
     * isOnline rather than waiting for the first emission.
     */
    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)

        loadDeviceData()
        updateEnabled()
        updateSwitchStatus()
    }

    /**
     * On the common layout with the detail icon visible, a tap toggles the light; every other
     * case, including other layouts, opens the detail page.
     */
    override fun handleContainerClick(payload: Payload?, options: BaseGridViewHolder.Options) {
        if (options.layout == R.layout.main_thing_common) {
            if (isDetailIconVisible) {
                handleSwitchToggle()
                return
            }
        }
        navigateToDeviceDetail()
    }


    /**
     * 加载设备数据
     */
    private fun loadDeviceData() {
        // Cancelling before relaunching keeps repeated status changes from stacking duplicate
        // collectors.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // Each collector suspends until its flow ends, so they need separate launches.
        coroutineJobs.add(scope.launch {
            observeBrightStatus()
        })
        coroutineJobs.add(scope.launch {
            observeSwitchStatus()
        })
        Log.d(TAG, "loadDeviceData:  end")
    }


    override fun setupViews(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.setupViews(payload, options)
        semiSwitchButton?.setOnClickListener { handleSwitchToggle() }

        brightSlider?.apply {
            (protocol as? BrightFunction)?.let {
                // Without a BrightFunction protocol the slider keeps its own default range.
                this.setMinValue(it.getBrightMinValue())
                this.setMaxValue(it.getBrightMaxValue())
            }
            // The listener's return value decides whether the touch is consumed before the slider
            // sees it.
            this.setOnTouchListener { _, event -> preventTouchEvent(event) }
            this.setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
                override fun onProgressChanged(value: Float, fromUser: Boolean) {
                    if (fromUser) {
                        // 使用节流处理常规更新
                        val currentTime = System.currentTimeMillis()
                        // lastUpdateBrightTime starts at 0, so the first drag event always passes;
                        // with events at 1000, 1200 and 1600 ms, 1000 is sent, 1200 is skipped
                        // (200 < 500) and 1600 is sent.
                        if (currentTime - lastUpdateBrightTime >= throttleTime) {
                            lastUpdateBrightTime = currentTime
                            handleBrightChange(value, false)
                        }
                    }
                    // The label follows every change, including ones that are not from the user.
                    updateCurrentBright(value)
                }

                override fun onStartTrackingTouch(slider: CommonSlider) {}

                override fun onStopTrackingTouch(slider: CommonSlider) {
                    // 滑块停止跟踪时更新显示并提交最终亮度
                    updateCurrentBright(slider.value)
                    // Release always commits the final value through the error-handled path,
                    // whatever the throttle skipped.
                    handleBrightChange(slider.value, true)
                }
            })
        }
    }

    /**
     * 处理开关切换
     */
    fun handleSwitchToggle() {
        // Nothing is sent when PIN verification or the online check does not pass, when the
        // protocol is not a SwitchFunction, or when it returns null params.
        pinCodeVerified {
            ifThingOnline {
                scope.launch {
                    val deviceId = deviceEntity.deviceId
                    val result = (protocol as? SwitchFunction)?.getToggleParams(deviceId)

                    result?.let { params ->
                        val errorCode = changeDeviceStatusWithErrorHandle(deviceId, params)
                        // Relational execution follows only a zero error code and only when the
                        // params carry an execParams key.
                        if (errorCode == 0) {
                            if (params.containsKey("execParams")) {
                                OperatorUtil.relationalExecParams(deviceId, params)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理亮度变化
     */
    private fun handleBrightChange(bright: Any?, shouldUpdate: Boolean) {
        ifThingOnline {
            brightStatusGuard.handleReportStatus {
                val deviceId = deviceEntity.deviceId
                // Non-numeric input yields null params and no request; numbers are truncated, so
                // 42.7 becomes 42.
                val params = if (bright is Number) (protocol as? BrightFunction)?.getChangeBrightParams(deviceId, bright.toInt()) else null
                params?.let {
                    // Release goes through changeDeviceStatusWithErrorHandle plus relational
                    // execution, while throttled drag updates go straight to sendRequestToDevice.
                    if (shouldUpdate) {
                        val errorCode = changeDeviceStatusWithErrorHandle(deviceId, params)
                        if (errorCode == 0) {
                            if (params.containsKey("execParams")) {
                                OperatorUtil.relationalExecParams(deviceId, it)
                            }
                        }
                    } else {
                        OperatorUtil.sendRequestToDevice(context, deviceId,params)
                    }
                }
            }
        }
    }

    /**
     * 更新开关状态UI
     */
    private fun updateSwitchStatus() {
        // A switched-on light that is offline is painted as off.
        val isActuallyOn = isOn && isOnline

        // 更新卡片背景色
        val containerColor = getCardBackgroundColorInt(isActuallyOn)
        (container as? MaterialCardView)?.setCardBackgroundColor(containerColor)

        // 更新开关按钮
        semiSwitchButton?.let {
            val colorResId = if (isActuallyOn) R.color.electricIndigo else R.color.mediumSilverGray
            val color = it.context.getColor(colorResId)
            it.setCardBackgroundColor(color)
        }
    }

    /**
     * 更新整体启用/禁用状态
     */
    private fun updateEnabled() {
        val isActuallyOn = isOn && isOnline

        // 更新滑块
        brightSlider?.isEnabled = isActuallyOn
        updateBrightTextDisplay()
        // While offline, contentText is left as it was rather than rewritten here.
        if (isOnline) {
            contentText?.text = context.getString(if(isActuallyOn) com.veltaFen.R.string.SWITCH_ON else com.veltaFen.R.string.SWITCH_OFF)
            val color = context.getColor(if(isActuallyOn) R.color.titleText else R.color.descriptionText)
            contentText?.setTextColor(color)
        }
    }

    /**
     * 更新亮度值并刷新UI
     */
    private fun updateCurrentBright(value: Number) {
        currentBright = value.toInt()
        updateBrightTextDisplay()
    }

    /**
     * 只更新亮度文本显示
     */
    private fun updateBrightTextDisplay() {
        // currentBright is kept while "OFF" shows, so the last percentage reappears when the light
        // is on and online again.
        val displayText = if (isOn && isOnline) {
            "$currentBright%"
        } else {
            "OFF"
        }
        brightSliderText?.text = displayText
    }

    /**
     * 监听开关状态变化
     */
    private suspend fun observeSwitchStatus() {
        val deviceId = deviceEntity.deviceId
        (protocol as? SwitchFunction)?.getSwitchFlow(onlineStatus, deviceId)
            ?.collectLatest { newState ->
                isOn = newState == "on"
                _statusOverrideFlow.value = isOn
                updateSwitchStatus()
                updateEnabled()
            }
    }

    /**
     * 监听亮度状态变化
     */
    private suspend fun observeBrightStatus() {
        val deviceId = deviceEntity.deviceId
        (protocol as? BrightFunction)?.let { brightStatusGuard.wrap(it.getBrightFlow(onlineStatus, deviceId)) }
            ?.collectLatest { value ->
                if (value is Number) {
                    updateCurrentBright(value)
                    // Only numeric values reach the slider, which is set to the already truncated
                    // integer.
                    brightSlider?.setValue(currentBright, true)
                }
            }
    }

    /**
     * The scope stays alive so loadDeviceData can relaunch on the next bind, and isOn resets so
     * the card reads as off until the switch flow emits again.
     */
    override fun unbind() {
        super.unbind()
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        // 清理视图资源
        container.setOnClickListener(null)
        semiSwitchButton?.setOnClickListener(null)
        brightSlider?.setOnSliderChangeListener(null)
        // 重置状态
        isOn = false
    }


    /**
     * Once the scope is cancelled, later launches from loadDeviceData or handleSwitchToggle do not
     * run, so this must follow unbind as the final teardown.
     */
    override fun cleanup() {
        super.cleanup()
        // 取消协程作用域
        scope.cancel()
    }
}
