/*
 * Drives one light card on the grid and offers brightness, colour-temperature and RGB control,
 * each only when the device protocol implements the matching function interface. The init block
 * looks up optional views. initThingData builds a circular list of supported modes. setupViews
 * wires the switch, mode button, slider and pickers so that they send commands through a
 * per-control DeviceStatusGuard. Each online-status change restarts four flow collectors on a
 * main-thread scope; they write isOn and currentBright, refresh the pickers and call the update*
 * methods to redraw the card. unbind cancels the collectors and clears listeners; cleanup cancels
 * the scope itself.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.light

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrenex.common.model.LightControlMode
import com.galrenex.common.model.Payload
import com.galrenex.common.model.RGBColor
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.extensions.ViewExtensions.expandTouchArea
import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView
import com.galrenex.nspanelpro.ui.layout.CKColorPallet
import com.galrenex.nspanelpro.ui.layout.CommonSlider
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.CircularList
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.UICoverUtils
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

/**
 * 统一的灯光类型卡片（支持亮度、色温、彩色切换）
 */
class MultiTypeLightViewHolder(
    context: Context,
    container: View
) : BaseThingGridViewHolder(context, container) {

    /**
     * TAG is the log tag; screenLayoutMap is a static lookup table shared by every instance.
     */
    companion object {
        private const val TAG = "MultiTypeLightViewHolder"

        /**
         * Each screen type maps to three lists of three layout ids. A null entry leaves that slot
         * without a layout. main_thing_common appears only as the first entry of each first list,
         * and initSupportControlModeCircularList only switches panels for layouts 1 and 4.
         */
        val screenLayoutMap: Map<GridConfig.ScreenType, List<List<Int?>>> = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_multi_type_light_2,
                    R.layout.main_thing_multi_type_light_2
                ),
                listOf(
                    R.layout.main_thing_multi_type_light_1,
                    R.layout.main_thing_multi_type_light_2,
                    R.layout.main_thing_multi_type_light_2
                ),
                listOf(
                    R.layout.main_thing_multi_type_light_1,
                    null,
                    null
                )
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_multi_type_light_4,
                    R.layout.main_thing_multi_type_light_4
                ),
                listOf(
                    R.layout.main_thing_multi_type_light_2,
                    R.layout.main_thing_multi_type_light_3,
                    R.layout.main_thing_multi_type_light_3
                ),
                listOf(
                    R.layout.main_thing_multi_type_light_2,
                    null,
                    null
                )
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_multi_type_light_4,
                    R.layout.main_thing_multi_type_light_4
                ),
                listOf(
                    R.layout.main_thing_multi_type_light_1,
                    R.layout.main_thing_multi_type_light_2,
                    R.layout.main_thing_multi_type_light_2
                ),
                listOf(
                    R.layout.main_thing_multi_type_light_1,
                    null,
                    null
                )
            )
        )
    }

    // 数据
    private var isOn: Boolean = false
    /**
     * This is lateinit, so changeControlMode, handleControlModeChange and updateControlModeIcon
     * throw if they run before initSupportControlModeCircularList. updateEnabled reaches
     * updateControlModeIcon, so initThingData must run before online-status changes or switch
     * reports arrive.
     */
    private lateinit var supportControlModeCircularList: CircularList<LightControlMode>

    // 协程管理
    private val coroutineJobs = mutableListOf<Job>()
    /**
     * SupervisorJob keeps one failing collector from cancelling the others, and Dispatchers.Main
     * lets collectors touch views directly. Only cleanup cancels this scope; unbind cancels just
     * the tracked jobs, so a later bind can launch again.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Each control uses one guard for two things: wrap() on its report flow and
     * handleReportStatus/startControlling on its command path. Both paths must keep using the same
     * instance for that control.
     */
    private val brightStatusGuard by lazy { DeviceStatusGuard() }
    private val rgbColoStatusGuard by lazy { DeviceStatusGuard() }
    private val cctStatusGuard by lazy { DeviceStatusGuard() }

    /**
     * Brightness drags are rate-limited to one command per 500 ms. lastUpdateBrightTime starts at
     * 0, so the first drag event always passes. Events at 1000, 1200 and 1500 ms send at 1000 and
     * 1500 only.
     */
    private var throttleTime = 500L
    private var lastUpdateBrightTime = 0L

    // 灯光亮度
    private var currentBright: Int = 1

    // 替代状态
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)

    // UI 组件（根据布局可能为 null）
    private var brightSliderContainer: ConstraintLayout? = null
    /**
     * Every one of these views may be absent from a given layout, so each access below uses a safe
     * call.
     */
    private var brightSlider: CommonSlider? = null
    private var brightSliderText: TextView? = null
    private var colorPicker: CKColorPallet? = null
    private var cctPicker: CKCCTPalletView? = null

    private var handlerContainer: ConstraintLayout? = null
    private var switchButton: ImageView? = null
    private var semiSwitchButton: MaterialCardView? = null
    private var modeButton: ImageView? = null

    /**
     * Holds null until observeSwitchStatus receives its first switch value; after that it mirrors
     * isOn.
     */
    override val statusOverrideFlow: StateFlow<Boolean?> get() = _statusOverrideFlow

    /**
     * findViewById returns null for ids missing from the layout. The catch handles a lookup that
     * throws, such as an id bound to a different view type. Fields assigned after a failure stay
     * null.
     */
    init {
        // 初始化视图，失败时记录日志
        try {
            brightSliderContainer = container.findViewById(R.id.brightSliderContainer)
            brightSlider = container.findViewById(R.id.brightSlider)
            brightSliderText = container.findViewById(R.id.brightSliderText)
            colorPicker = container.findViewById(R.id.rgbPicker)
            cctPicker = container.findViewById(R.id.cctPicker)

            handlerContainer = container.findViewById(R.id.handlerContainer)
            switchButton = container.findViewById(R.id.switchButton)
            semiSwitchButton = container.findViewById(R.id.semiSwitchButton)
            modeButton = container.findViewById(R.id.modeButton)
        } catch (e: Exception) {
            Log.e(TAG, "初始化多功能灯卡片失败", e)
        }
    }

    /**
     * Values are converted from dp to px. The switch becomes 28 dp square with a 22 dp bottom
     * margin, but only when its params are ConstraintLayout params. The mode button is resized
     * with any params type and keeps its margins.
     */
    override fun adaptViewToScreen(options: BaseGridViewHolder.Options) {
        super.adaptViewToScreen(options)
        VersionUtils.inchHandler(
            {
                val handlerSize = UICoverUtils.dpToIntPx(28f)
                val iconBottomMargin = UICoverUtils.dpToIntPx(22f)
                val handlerPadding = UICoverUtils.dpToIntPx(5f)
                val handlerContainerPadding = UICoverUtils.dpToIntPx(12f)
                // The handler strip gets 5 dp padding left and right and 12 dp top and bottom.
                handlerContainer?.setPadding(handlerPadding,handlerContainerPadding,handlerPadding,handlerContainerPadding)
                // 开关图标适配
                (switchButton?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    width = handlerSize
                    height = handlerSize
                    bottomMargin = iconBottomMargin
                }

                // 模式按钮适配
                modeButton?.layoutParams?.apply {
                    width = handlerSize
                    height = handlerSize
                }
            }
        )
    }

    /**
     * Runs after super, so the mode list reads protocol as it stands once the base has processed
     * the data.
     */
    override suspend fun initThingData(deviceId: String, payload: Payload?, options: BaseGridViewHolder.Options) {
        super.initThingData(deviceId, payload, options)
        initSupportControlModeCircularList(options)
    }

    /**
     * Restarts the collectors and then redraws with the current isOn, so the enabled state follows
     * the new online status right away.
     */
    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)
        loadDeviceData()
        updateEnabled()
    }

    /**
     * Existing jobs are cancelled first so that repeated online changes never leave duplicate
     * collectors writing to the same views.
     */
    private fun loadDeviceData() {
        // 取消所有现有的协程任务
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 启动新的状态监听
        coroutineJobs.add(scope.launch { observeBrightStatus() })
        coroutineJobs.add(scope.launch { observeRGBStatus() })
        coroutineJobs.add(scope.launch { observeCCTStatus() })
        coroutineJobs.add(scope.launch { observeSwitchStatus() })
        Log.d(TAG,"loadDeviceData:  end")
    }

    /**
     * For example, a protocol with only BrightFunction and ColorTemperatureFunction gives [Bright,
     * Temperature], and the colour picker is set to GONE.
     */
    fun initSupportControlModeCircularList(options: BaseGridViewHolder.Options) {
        val supportModes = mutableListOf(
            LightControlMode.Bright,
            LightControlMode.Temperature,
            LightControlMode.Color
        )
        val layout = options.layout
        // All panels are first reset to VISIBLE because a reused holder may carry GONE values from
        // a previous device.
        brightSliderContainer?.visibility = View.VISIBLE
        cctPicker?.visibility = View.VISIBLE
        colorPicker?.visibility = View.VISIBLE
        //先接收全部模式 再根据设备能力删减
        if (!(protocol is BrightFunction)) {
            brightSliderContainer?.visibility = View.GONE
            supportModes.remove(LightControlMode.Bright)
        }

        if (!(protocol is ColorTemperatureFunction)) {
            cctPicker?.visibility = View.GONE
            supportModes.remove(LightControlMode.Temperature)
        }

        if (!(protocol is RGBColorLightFunction)) {
            colorPicker?.visibility = View.GONE
            supportModes.remove(LightControlMode.Color)
        }
        Log.d(TAG, "多功能灯支持的功能列表 $supportModes")
        supportControlModeCircularList = CircularList<LightControlMode>(supportModes)
        // 对于布局 1 和布局 4，需要更新控制模式 UI
        if (layout == R.layout.main_thing_multi_type_light_1 || layout == R.layout.main_thing_multi_type_light_4) {
            handleControlModeChange()
        }
    }

    override fun setupViews(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.setupViews(payload, options)
        // Copying protocol into a local val allows the smart casts in the `is` checks below, which
        // a property read cannot guarantee.
        val protocol = this.protocol
        // 配置开关按钮
        switchButton?.apply {
            expandTouchArea(10)
            setOnClickListener { handleSwitchToggle() }
        }

        // 配置半开关按钮
        semiSwitchButton?.setOnClickListener {
            handleSwitchToggle()
        }

        // 配置模式按钮
        modeButton?.apply {
            expandTouchArea(10)
            setOnClickListener { changeControlMode() }
        }

        // 配置亮度滑块
        brightSlider?.apply {
            // Without BrightFunction, the slider keeps whatever range it already had.
            if(protocol is BrightFunction){
                setMinValue(protocol.getBrightMinValue())
                setMaxValue(protocol.getBrightMaxValue())
            }
            // Touch events on all three controls are handed to the base class's preventTouchEvent.
            setOnTouchListener { _, event -> preventTouchEvent(event) }

            setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
                override fun onStartTrackingTouch(slider: CommonSlider) {
                    // Marks the start of a user drag on the brightness guard; endControlling is
                    // called only after the final value has been sent.
                    brightStatusGuard.startControlling()
                }

                override fun onProgressChanged(value: Float, fromUser: Boolean) {
                    // Only user drags send intermediate commands, and those pass
                    // shouldUpdate=false. updateCurrentBright runs for every change, including
                    // values set from observeBrightStatus.
                    if (fromUser) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastUpdateBrightTime >= throttleTime) {
                            lastUpdateBrightTime = currentTime
                            handleBrightChange(value, false)
                        }
                    }
                    updateCurrentBright(value)
                }

                override fun onStopTrackingTouch(slider: CommonSlider) {
                    // The release value is always sent, with shouldUpdate=true and without the
                    // throttle, so the final position is committed even when the last throttled
                    // send was older.
                    handleBrightChange(slider.value, true)
                    brightStatusGuard.endControlling()
                    updateCurrentBright(slider.value)
                }
            })
        }

        // 配置色温选择器
        cctPicker?.apply {
            if(protocol is ColorTemperatureFunction){
                setMinValue(protocol.getCctMinValue())
                setMaxValue(protocol.getCctMaxValue())
            }
            setOnTouchListener { _, event -> preventTouchEvent(event) }
            // isLast is not checked here, so every temperature change sends a command.
            onTemperatureChangeListener = { temperature, isLast ->
                Log.d(TAG, "Temperature: $temperature, isLast: $isLast")
                handleCCTChange(temperature)
            }
        }

        // 配置颜色选择器
        colorPicker?.apply {
            setOnTouchListener { _, event -> preventTouchEvent(event) }
            // isFinal is only logged; every colour change is converted with toMap and sent.
            setOnColorChangeListener { rgbColor, isFinal ->
                Log.d(
                    TAG,
                    "Selected color: R=${rgbColor.r}, G=${rgbColor.g}, B=${rgbColor.b} isFinal:$isFinal"
                )
                handleRGBChange(rgbColor.toMap())
            }
        }
    }

    /**
     * Runs only when the thing is online and inside the CCT guard. It stops when the protocol is
     * not a ColorTemperatureFunction or returns no params. Linked exec params run only when the
     * change returns 0 and the params hold an "execParams" key.
     */
    private fun handleCCTChange(ct:Any) = ifThingOnline {
            cctStatusGuard.handleReportStatus {
                val deviceId = deviceEntity.deviceId
                val changeCCTParams = (protocol as? ColorTemperatureFunction)?.getChangeCCTParams(deviceId,ct) ?: return@handleReportStatus
                val result = changeDeviceStatusWithErrorHandle(deviceId, changeCCTParams)
                if (result == 0 && changeCCTParams.containsKey("execParams")) {
                    OperatorUtil.relationalExecParams(deviceId, changeCCTParams)
                }
            }
        }

    /**
     * The RGB params are built twice: one call supplies the command, the other supplies the map
     * checked for "execParams" and passed to relationalExecParams.
     */
    private fun handleRGBChange(rgb:Map<String,Any>) {
        ifThingOnline {
            rgbColoStatusGuard.handleReportStatus {
                val deviceId = deviceEntity.deviceId
                val rgbFunction = protocol as? RGBColorLightFunction ?: return@handleReportStatus
                val changeRGBParams = rgbFunction.getChangeRGBParams(deviceId,rgb)
                val result = changeDeviceStatusWithErrorHandle(deviceId, rgbFunction.getChangeRGBParams(deviceId,rgb))
                if (result == 0 && changeRGBParams.containsKey("execParams")) {
                    OperatorUtil.relationalExecParams(deviceId, changeRGBParams)
                }
            }
        }
    }

    /**
     * On the common layout with the detail icon visible, a tap toggles the light; every other case
     * opens device detail.
     */
    override fun handleContainerClick(payload: Payload?, options: BaseGridViewHolder.Options) {
        // 通用布局且详情图标可见时直接切换开关
        if (options.layout == R.layout.main_thing_common && isDetailIconVisible) {
            handleSwitchToggle()
        } else {
            navigateToDeviceDetail()
        }
    }

    /**
     * The order is PIN check, then online check, then the coroutine. The command comes from
     * getToggleParams, not from isOn, and unlike the other controls it does not pass through a
     * status guard.
     */
    fun handleSwitchToggle() {
        pinCodeVerified {
            ifThingOnline {
                scope.launch {
                    val deviceId = deviceEntity.deviceId
                    val switchParams = (protocol as? SwitchFunction)?.getToggleParams(deviceId) ?: return@launch
                    val result = changeDeviceStatusWithErrorHandle(deviceId,switchParams)
                    if(result == 0 && switchParams.containsKey("execParams")) {
                        switchParams.let { OperatorUtil.relationalExecParams(deviceId, it) }
                    }
                }
            }
        }
    }

    /**
     * With shouldUpdate false the command goes through sendRequestToDevice and its result is not
     * checked. With true it goes through changeDeviceStatusWithErrorHandle and may trigger linked
     * exec params. A non-Number value sends nothing, yet the log still prints. A value of 37.6
     * truncates to 37.
     */
    private fun handleBrightChange(bright: Any,shouldUpdate: Boolean) {
        ifThingOnline {
            brightStatusGuard.handleReportStatus {
                val deviceId = deviceEntity.deviceId
                val brightFunction = protocol as? BrightFunction
                if (brightFunction != null && bright is Number) {
                    val changeBrightParams = brightFunction.getChangeBrightParams(deviceId, bright.toInt())
                    if(shouldUpdate){
                        val result = changeDeviceStatusWithErrorHandle(deviceId, changeBrightParams)
                        if (result == 0 && changeBrightParams.containsKey("execParams")) {
                            OperatorUtil.relationalExecParams(deviceId, changeBrightParams)
                        }
                    } else{
                        OperatorUtil.sendRequestToDevice(context, deviceId, changeBrightParams)
                    }
                }
                Log.i(TAG, "执行操控亮度完毕")
            }
        }
    }

    /**
     * With [Bright, Temperature, Color] and current Bright, a tap moves to Temperature and shows
     * its picker, and the icon then offers Color.
     */
    fun changeControlMode() {
        supportControlModeCircularList.next()
        handleControlModeChange()
    }

    /**
     * INVISIBLE keeps the hidden panels' space in the layout, while GONE, used for unsupported
     * modes, removes it.
     */
    fun handleControlModeChange() {
        when (supportControlModeCircularList.current()) {
            LightControlMode.Bright -> {
                brightSliderContainer?.visibility = View.VISIBLE
                colorPicker?.visibility = View.INVISIBLE
                cctPicker?.visibility = View.INVISIBLE
            }
            LightControlMode.Temperature -> {
                cctPicker?.visibility = View.VISIBLE
                brightSliderContainer?.visibility = View.INVISIBLE
                colorPicker?.visibility = View.INVISIBLE
            }
            LightControlMode.Color -> {
                colorPicker?.visibility = View.VISIBLE
                brightSliderContainer?.visibility = View.INVISIBLE
                cctPicker?.visibility = View.INVISIBLE
            }
        }
        // 更新下一个模式的图标
        updateControlModeIcon()
    }

    /**
     * 更新控制模式图标
     */
    private fun updateControlModeIcon() {
        // The icon shows the mode a tap will switch to, not the current one. The active variant is
        // used only when the light is on and online.
        val nextMode = supportControlModeCircularList.peekNext()
        val isActiveState = isOn && isOnline
        val iconRes = ImageResProvider.getLightModeIcon(nextMode, isActiveState)
        modeButton?.setImageResource(iconRes)
    }
    /**
     * 更新开关状态显示
     */
    private fun updateSwitchStatus() {
        // The card background, switch icon and half-switch colour all derive from the same
        // on-and-online flag, so they never disagree.
        val isActive = isOn && isOnline
        val backgroundColor = getCardBackgroundColorInt(isActive)

        // 获取容器视图并设置背景色
        (container as? MaterialCardView)?.setCardBackgroundColor(backgroundColor)

        // 更新按钮图标和颜色
        switchButton?.let { button ->
            val iconResId = if (isActive) R.drawable.on else R.drawable.off
            button.setImageDrawable(button.context.getDrawable(iconResId))
        }

        // 更新半开关按钮颜色
        semiSwitchButton?.let { semiButton ->
            val backgroundColorResId = if (isActive) R.color.electricIndigo else R.color.mediumSilverGray
            semiButton.setCardBackgroundColor(semiButton.context.getColor(backgroundColorResId))
        }
    }

    /**
     * Shows "OFF" when the light is off or offline; otherwise it shows the truncated
     * currentBright, e.g. 37 gives "37%".
     */
    private fun updateBrightTextDisplay() {
        val isActive = isOn && isOnline
        brightSliderText?.let {
            it.text = if (isActive) "${currentBright}%" else "OFF"
        }
    }
    /**
     * UI 状态更新
     */
    private fun updateEnabled() {
        // Controls are enabled only when the light is on and online. The status text is rewritten
        // only while online; offline, this method leaves it as it is.
        val controlEnabled = isOn && isOnline

        brightSlider?.isEnabled = controlEnabled
        cctPicker?.isEnabled = controlEnabled
        colorPicker?.isEnabled = controlEnabled

        modeButton?.isEnabled = controlEnabled
        updateControlModeIcon()
        updateSwitchStatus()
        updateBrightTextDisplay()
        // 更新状态文本
        if(isOnline){
            contentText?.text = context.getString(if (isOn) R.string.SWITCH_ON else R.string.SWITCH_OFF)
            contentText?.setTextColor(context.getColor(if(isOn) R.color.titleText else R.color.descriptionText))
        }
    }

    /**
     * The string "on" or the boolean true counts as on; any other value, including null, counts as
     * off. The override flow is updated before the views are redrawn.
     */
    private suspend fun observeSwitchStatus() {
        val deviceId = deviceEntity.deviceId
        (protocol as? SwitchFunction)?.getSwitchFlow(onlineStatus,deviceId)?.collectLatest {
            isOn = it == "on" || it == true
            _statusOverrideFlow.value = isOn
            updateEnabled()
        }
    }

    /**
     * Brightness reports pass through brightStatusGuard.wrap, the same guard used by the slider
     * callbacks and handleBrightChange. The text is updated before the slider is moved.
     */
    private suspend fun observeBrightStatus() {
        val deviceId = deviceEntity.deviceId
        (protocol as? BrightFunction)?.let { brightStatusGuard.wrap(it.getBrightFlow(onlineStatus,deviceId)) }
            ?.collectLatest {
                if (it is Number) {
                    updateCurrentBright(it)
                    brightSlider?.setValue(currentBright, true)
                }
            }
    }

    /**
     * A report is applied only when the map is non-null and r, g and b are all Numbers. The picker
     * is set only when the colour differs, so repeated identical reports do not reset it.
     */
    private suspend fun observeRGBStatus() {
        val deviceId = deviceEntity.deviceId
        (protocol as? RGBColorLightFunction)?.let { rgbColoStatusGuard.wrap(it.getRGBFlow(onlineStatus, deviceId)) }
            ?.collectLatest {
                val r = it?.get("r")
                val g = it?.get("g")
                val b = it?.get("b")
                if (r is Number && g is Number && b is Number) {
                    val newColo = RGBColor(r.toInt(),g.toInt(),b.toInt())
                    if (colorPicker?.getColor() != newColo) {
                        colorPicker?.setColor(newColo)
                    }
                }
            }
    }

    /**
     * Non-numeric temperature reports are logged and ignored; numeric ones are truncated to Int.
     */
    private suspend fun observeCCTStatus() {
        val deviceId = deviceEntity.deviceId
        (protocol as? ColorTemperatureFunction)?.let { cctStatusGuard.wrap(it.getCCTFlow(onlineStatus, deviceId)) }
            ?.collectLatest {
                Log.d(TAG, "灯色温值改变 $it")
                if (it is Number) {
                    cctPicker?.setTemperature(it.toInt())
                }
            }
    }

    /**
     * Truncates rather than rounds, so slider value 55.9 stores 55, and the label refreshes at
     * once.
     */
    private fun updateCurrentBright(value: Number) {
        currentBright = value.toInt()
        updateBrightTextDisplay()
    }

    /**
     * Listeners and collectors are dropped and isOn is reset, but the scope stays alive for the
     * next bind. _statusOverrideFlow keeps its last value.
     */
    override fun unbind() {
        super.unbind()
        // 取消异步工作
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 清除点击监听器
        container.setOnClickListener(null)
        switchButton?.setOnClickListener(null)
        semiSwitchButton?.setOnClickListener(null)
        modeButton?.setOnClickListener(null)
        // 清除滑块监听器
        brightSlider?.setOnSliderChangeListener(null)

        // 清除选择器监听器
        cctPicker?.onTemperatureChangeListener = null
        colorPicker?.setOnColorChangeListener(null)

        // 重置状态
        isOn = false
    }

    /**
     * Cancelling the scope is permanent: launches on it afterwards, including those from
     * loadDeviceData and handleSwitchToggle, no longer run.
     */
    override fun cleanup() {
        super.cleanup()
        scope.cancel()
    }
}
