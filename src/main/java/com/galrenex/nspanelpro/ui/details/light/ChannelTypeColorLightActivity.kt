/*
 * Shows a detail screen for one light with an on/off switch, a brightness slider, three
 * colour-temperature buttons, an RGB colour wheel and tabs for light types. Which controls get
 * wired depends on which capability interfaces the protocol object, built from uiid, implements.
 * Device state arrives through flows keyed by the device's online status, and each new status
 * restarts five observer coroutines that update the views. User actions go the other way, turned
 * into request parameters by the protocol and sent to the device. The protocol must be assigned
 * before the views are set up or the data loaded, because both check its type.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.model.RGBColor
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.LightTemperatureTypeFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKColorPallet
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CommonMask
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Brightness and RGB each have their own status guard, used both on the incoming flows and around
 * outgoing sends.
 */
class ChannelTypeColorLightActivity : BaseDetailActivity() {

    private lateinit var switchItem: CKTouchableItem
    private lateinit var brightSliderContainer: CustomSlider

    private lateinit var typeColorLayout: ConstraintLayout

    private lateinit var ivCold: ImageView
    private lateinit var ivMiddle: ImageView
    private lateinit var ivWarm: ImageView

    private lateinit var colorPicker: CKColorPallet
    private lateinit var commonMask: CommonMask
    lateinit var protocol: BaseProtocol


    /**
     * Jobs started by loadDeviceData, kept so they can be cancelled on reload and in onDestroy.
     */
    val coroutineJobs = mutableListOf<Job>()

    private val brightStatusGuard: DeviceStatusGuard by lazy {
        DeviceStatusGuard()
    }
    private val rgbColoStatusGuard: DeviceStatusGuard by lazy {
        DeviceStatusGuard()
    }

    /**
     * Updated by showTypeColor/showRGB and passed with every brightness request, so brightness
     * commands carry the panel that is currently shown.
     */
    private var currentLightType: LightType = LightType.LightTempType  // 默认 是 色温类型

    lateinit var tabContainer: TabLayoutContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_detail_type_color_light) // 直接指定你的布局
        super.onCreate(savedInstanceState)

        // A blank id ends the screen before protocol is assigned, so no view setup or subscription
        // runs for it.
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }

        // Must run before setupViews and loadDeviceData, which both read the lateinit protocol.
        this.protocol = UIIDCommonConfig.createProtocol(uiid)
        setupViews()
        loadDeviceData()
    }

    /**
     *  UI初始化
     */
    private fun setupViews() {

        // 1. 设置开关回调
        switchItem = findViewById(R.id.touchable_switch)
            // 设置列表项的点击事件
        switchItem.setOnClickListener {
            // 处理点击事件
            handleSwitchToggle()
        }
        // 默认样式
        switchItem.setRightArrowVisible(false)

        // 2. 设置 类型色温 按钮
        setupTypeColorButtons()


        // 3.设置TabSelectionListener
        tabContainer = findViewById<TabLayoutContainer>(R.id.tabContainer)
        // Tabs are built only for multi-type protocols; otherwise the container stays empty and no
        // tab is selected.
        if (protocol is MultiTypeLightFunction) {
            val tempProtocol = protocol as MultiTypeLightFunction
            val lightTypeList = tempProtocol.supportLightTypeList
            Log.d(TAG, "开始挂载支持的灯光类型 " +lightTypeList)

            // 可以允许用户自己定义
            val customTabNameList = tempProtocol.getCustomTabNameList()
            // Custom names take precedence, with null entries shown as empty text. Tab position i
            // still maps to supportLightTypeList[i] in the listener below, so with names ["A","B"]
            // and types [LightTempType, RGB], tapping "B" selects RGB.
            if (customTabNameList != null) {
                customTabNameList.forEachIndexed { index, it ->
                    this.addTab(it ?: "", index)
                }
            } else {
                // 根据lightTypeList，自动渲染tab
                lightTypeList.forEachIndexed { index, it ->
                    // 这个lightType 其实是 一个枚举
                    var tabItemViewName = tabItemNameMap[it] ?: ""
                    // A type missing from tabItemNameMap gets a tab with an empty label.
                    this.addTab(tabItemViewName, index)

                }
            }
        }

        // Runs before the listener below is attached, so this first selection is not handled by it
        // and sends no light-type request.
        if (protocol is MultiTypeLightFunction){
            // 默认选中第一个tab
            tabContainer.setSelectedTab(0)
        }
        tabContainer.setOnTabSelectedListener(object : TabSelectionListener {
            override fun onTabSelected(position: Int, tab: TabItemView) {
                // Returns quietly for non-multi-type protocols or a position beyond the supported
                // list.
                val multiTypeLightFunction = protocol as? MultiTypeLightFunction ?: return
                val lightType = multiTypeLightFunction.supportLightTypeList.getOrNull(position) ?: return
                // Only RGB shows the colour wheel; every other type shows the temperature buttons,
                // and the chosen type is then sent to the device.
                if (lightType == LightType.RGB) {
                    showRGB()
                } else {
                    showTypeColor()
                }
                handleLightTypeChange(lightType)
            }
        })



        // 4.布局容器
        typeColorLayout = findViewById(R.id.typeColorLayout)
        // 5.亮度滑块
        brightSliderContainer = findViewById(R.id.brightSliderContainer)
        // The listener is a property initialised when the activity is constructed, so it already
        // exists here even though it is declared later.
        brightSliderContainer.setOnProgressChangeListener(onProgressChangeListener)
        if (protocol is BrightFunction) {
            val brightProtocol = protocol as BrightFunction
            // The slider range comes from the protocol only when it supports brightness; otherwise
            // the slider keeps its own defaults.
            brightSliderContainer.setMaxValue(brightProtocol.getBrightMaxValue())
            brightSliderContainer.setMinValue(brightProtocol.getBrightMinValue())
        }

        // 6.彩色盘
        colorPicker = findViewById(R.id.rgbPicker)
        // 手动赋值一个初始RGB色值
        colorPicker.setColor(RGBColor(255, 100, 50))
        // 监听用户选中的颜色
        colorPicker.setOnColorChangeListener { rgb, isFinal ->
            // 可以获取 RGB 分量
            Log.d(TAG, "Selected color: R=${rgb.r}, G=${rgb.g}, B=${rgb.b} isFinal:$isFinal")

            // While dragging, the guard is held in its controlling state; on the final colour it
            // is released before that last value is sent.
            if (!isFinal) {
                rgbColoStatusGuard.startControlling()
            } else {
                rgbColoStatusGuard.endControlling()
            }

            // 发送颜色数据
            handleRGBChange(rgb.toMap())
        }

        // 7.蒙版
        this.commonMask = findViewById(R.id.commonMask)
    }

    /**
     * 添加 tab
     */
    private fun addTab(name: String, index: Int) {
        // Tabs are text only; the icon is hidden.
        val tabView = TabItemView(this)
        tabView.setTabText(name)
        tabView.setTabIconVisibility(false)
        tabContainer.addTab(tabView, index)
    }


    /**
     * 计算 the tabItem Name
     */
    private val tabItemNameMap: Map<LightType, String> by lazy {
        // Lazy because getString needs the activity's resources, which are ready once setupViews
        // first reads the map.
        mapOf(
            LightType.LightTempType to getString(R.string.RGB_WHITE_LIGHT),
            LightType.RGB to getString(R.string.RGB_COLOURFUL_LIGHT)
        )
    }


    //  类型色温部分
    private fun setupTypeColorButtons() {

        ivCold = findViewById(R.id.ivCold)
        ivMiddle = findViewById(R.id.ivMiddle)
        ivWarm = findViewById(R.id.ivWarm)

        // Without temperature-type support, the three buttons keep no click handlers.
        if (protocol is LightTemperatureTypeFunction) {
            val lighrTypeProtocol = protocol as LightTemperatureTypeFunction

            ivCold.setOnClickListener {
                // Each preset is applied in a lifecycleScope coroutine, so a click after the
                // activity is destroyed does not keep running.
                lifecycleScope.launch {
                    applyColdTemperature(protocol)
                }
            }

            ivMiddle.setOnClickListener {
                lifecycleScope.launch {
                    applyMiddleTemperature(protocol)
                }
            }

            ivWarm.setOnClickListener {
                lifecycleScope.launch {
                    applyWarmTemperature(protocol)
                }
            }
        }
    }

     /**
      * Switches to the temperature panel and records that type for later brightness requests.
      */
     internal fun showTypeColor() {
        typeColorLayout.visibility = View.VISIBLE
        colorPicker.visibility = View.GONE

        currentLightType = LightType.LightTempType
    }

     /**
      * Switches to the colour wheel and records RGB for later brightness requests.
      */
     internal  fun showRGB() {
        typeColorLayout.visibility = View.GONE
        colorPicker.visibility = View.VISIBLE
        currentLightType = LightType.RGB
    }


    /**
     * Cancelling and clearing first keeps a repeated call from leaving duplicate collectors
     * running.
     */
    private fun loadDeviceData() {
        // 清理现有任务
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 使用 DeviceStatusManager 订阅设备状态
        val job = lifecycleScope.launch {
            // collectLatest cancels the running coroutineScope when a new online status arrives,
            // so all five observers restart together with the new status; coroutineScope only
            // returns when all of them finish.
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { onlineStatus ->
                coroutineScope {
                    launch { observeSwitchStatus(onlineStatus) }
                    launch { observeColorTypeStatus(onlineStatus) }
                    launch { observeBrightStatus(onlineStatus) }
                    launch { observeRGBStatus(onlineStatus) }
                    launch { observeLightModeStatus(onlineStatus) }
                }
            }
        }
        coroutineJobs.add(job)
    }


    // 监听当前开关状态
    internal suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // A null flow from the protocol means nothing is observed.
        if (protocol is SwitchFunction) {
            val switchFlow = (protocol as SwitchFunction).getSwitchFlow(onlineStatus, deviceId)

            switchFlow?.collectLatest { switch ->
                val isSwitchOn = switch == "on"
                updateSwitchUI(isSwitchOn)
                // An off light covers the controls with the mask; on removes it.
                updateEnabled(isSwitchOn)
            }
        }
    }

    //  监听 色温类型
    internal suspend fun observeColorTypeStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // A null type becomes the string "null" through toString and so falls to the
        // all-unselected branch.
        if (protocol is LightTemperatureTypeFunction) {
            (protocol as LightTemperatureTypeFunction).getLightTemperatureTypeFlow(
                onlineStatus,
                deviceId
            )?.collectLatest { type ->
                updateTypeColorButtonState(type.toString())
            }
        }
    }

    private fun updateTypeColorButtonState(type: String?) {
        // At most one button shows its highlighted image; an unknown type resets all three to the
        // plain background.
        when (type) {
            "warm" -> {
                ivCold.setImageResource(R.drawable.temp_light_bg)
                ivMiddle.setImageResource(R.drawable.temp_light_bg)
                ivWarm.setImageResource(R.drawable.warm_light)
            }

            "cold" -> {
                ivCold.setImageResource(R.drawable.cold_light)
                ivMiddle.setImageResource(R.drawable.temp_light_bg)
                ivWarm.setImageResource(R.drawable.temp_light_bg)
            }

            "middle" -> {
                ivCold.setImageResource(R.drawable.temp_light_bg)
                ivMiddle.setImageResource(R.drawable.middle_light)
                ivWarm.setImageResource(R.drawable.temp_light_bg)
            }

            else -> {
                ivCold.setImageResource(R.drawable.temp_light_bg)
                ivMiddle.setImageResource(R.drawable.temp_light_bg)
                ivWarm.setImageResource(R.drawable.temp_light_bg)
            }
        }
    }


    //  监听 亮度状态
    internal suspend fun observeBrightStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d(TAG, "observeBrightStatus: ")
        if (protocol is BrightFunction) {
            // The flow is passed through the brightness guard before it is collected; non-numeric
            // values are ignored.
            brightStatusGuard.wrap((protocol as BrightFunction).getBrightFlow(onlineStatus, deviceId))
                ?.collectLatest { bright ->
                    Log.d(TAG, "getBrightFlow > bright: ${bright}")
                    if (bright is Number) {
                        // Values set here come from the device, not the user.
                        brightSliderContainer.setValue(bright.toFloat())
                    }
                }
        }
    }

    //  监听 rgb彩光色彩 状态
    internal suspend fun observeRGBStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // The same pattern as brightness, using the RGB guard.
        if (protocol is RGBColorLightFunction) {
            rgbColoStatusGuard.wrap((protocol as RGBColorLightFunction).getRGBFlow(onlineStatus, deviceId))
                ?.collectLatest { rgb ->
                    Log.d(TAG, "getRGBFlow > rgb: ${rgb}")
                    // Expects a map with "r", "g" and "b"; if any of the three is missing or not a
                    // number, the update is skipped.
                    val r = rgb?.get("r")
                    val g = rgb?.get("g")
                    val b = rgb?.get("b")

                    if (r is Number && g is Number && b is Number) {
                        // toInt truncates, so a reported 127.9 becomes 127.
                        val rgbColor = RGBColor(r.toInt(), g.toInt(), b.toInt())
                        // setColor is skipped when the wheel already shows the reported colour, as
                        // compared by RGBColor equality.
                        if (colorPicker.getColor() != rgbColor) {
                            colorPicker.setColor(rgbColor)
                        }
                    }
                }
        }
    }

    //  监听 lightType 灯光类型
    internal suspend fun observeLightModeStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d(TAG, "开始监听灯光类型")
        if (protocol is MultiTypeLightFunction) {
            (protocol as MultiTypeLightFunction).getLightTypeFlow(onlineStatus, deviceId)?.collectLatest { lightType ->
                val instance = protocol as MultiTypeLightFunction
                // Each reported light type is passed, together with the protocol, to
                // handleLightMode.
                this@ChannelTypeColorLightActivity.handleLightMode(protocol, lightType)
            }
        }
    }

    /**
     * 处理 -SwitchToggle
     */
    private fun handleSwitchToggle() {
        // No local state is flipped; the protocol builds toggle parameters and the switch UI
        // changes only when the switch flow reports back.
        lifecycleScope.launch {
            if (protocol is SwitchFunction) {
                val switchFunction = protocol as SwitchFunction
                this@ChannelTypeColorLightActivity.changeDeviceStatusWithErrorHandle(
                    this@ChannelTypeColorLightActivity,
                    deviceId,
                    switchFunction.getToggleParams(deviceId)
                )
            }
        }
    }

    /**
     * 发送灯光类型数据
     */
     internal fun handleLightTypeChange(lightType: LightType) {
        lifecycleScope.launch {
            if (protocol is MultiTypeLightFunction) {
                val multiTypeLightFunction = protocol as MultiTypeLightFunction
                // The protocol's own light-type state is changed before the request parameters are
                // built from it.
                multiTypeLightFunction.changeLightType(lightType)

                val section = multiTypeLightFunction.getChangeLightTypeParam(lightType, deviceId)
                // A null parameter section means no request is sent for this type.
                if (section != null) {
                    this@ChannelTypeColorLightActivity.changeDeviceStatusWithErrorHandle(
                        this@ChannelTypeColorLightActivity,
                        deviceId,
                        section
                    )
                }
            }
        }
    }

    /**
     * 发送 bright 数据
     */
    private fun handleBrightChange(bright: Any, shouldUpdate: Boolean) {

        // The send runs inside the brightness guard's handleReportStatus.
        brightStatusGuard.handleReportStatus {
            // The slider gives a Float, so toInt truncates: 42.7 is sent as 42.
            if (protocol is BrightFunction && bright is Number) {
                val section = (protocol as BrightFunction).getChangeBrightParams(
                    deviceId,
                    bright.toInt(),
                    mapOf(
                        "currentLightType" to currentLightType // 传递当前灯光类型
                    )
                )
                // True only at the end of a drag, which goes through the error-handling status
                // change; intermediate drag values use OperatorUtil.sendRequestToDevice.
                if (shouldUpdate) {
                    // 走指令
                    this@ChannelTypeColorLightActivity.changeDeviceStatusWithErrorHandle(
                        this@ChannelTypeColorLightActivity,
                        deviceId,
                        section
                    )
                } else {
                    OperatorUtil.sendRequestToDevice(
                        this@ChannelTypeColorLightActivity,
                        deviceId,
                        section
                    )
                }
            }
        }
    }

    /**
     * 发送 RGB色值 数据
     */
    private fun handleRGBChange(rgb: Map<String, Any>) {
        // RGB sends run inside the RGB guard, like brightness.
        rgbColoStatusGuard.handleReportStatus {
            sendRGBChange(rgb)

        }
    }

    /**
     * 处理 - updateSwitchUI
     */
    private fun updateSwitchUI(isSwitchOn: Boolean) {
        // 更新UI
        switchItem.setTitle(getString(if (isSwitchOn) R.string.SWITCH_ON else R.string.SWITCH_OFF))
        // Title and icon both follow the same on/off value reported by the device.
        val newIcon = if (isSwitchOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off
        switchItem.setLeftIcon(newIcon)
    }

    /**
     * The mask follows the switch state, covering the controls while the light is off.
     */
    private fun updateEnabled(isSwitchOn: Boolean){
        if (isSwitchOn) {
            commonMask.hiddenMask()
        } else {
            commonMask.showMask()
        }
    }


    /**
     * Cancels the jobs kept in coroutineJobs when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ColoredLightActivity")
        coroutineJobs.forEach { it.cancel() }
    }

    // BrightSlider
    private val onProgressChangeListener = object :
        CustomSlider.OnProgressChangeListener {
        // Only changes flagged fromUser are sent, as intermediate values; other changes are just
        // logged.
        override fun onProgressChanged(
            progress: Float,
            fromUser: Boolean
        ) {
            // 如果是用户操作导致的进度变化，则发送亮度
            if (fromUser) {
                handleBrightChange(progress, false)

            }
            Log.i(TAG, "实时进度: $progress%")
        }

        // Marks the start of a user drag so the brightness guard is in its controlling state for
        // the whole gesture.
        override fun onStartTrackingTouch() {
            Log.i(TAG, "开始调节");
            brightStatusGuard.startControlling()
        }

        // The final value is sent through the status-change path first, and only then is the guard
        // released.
        override fun onStopTrackingTouch(lastProgress: Float) {
            Log.i(TAG, "滑动事件结束 当前进度条为 ${lastProgress}");
            handleBrightChange(lastProgress, true)
            brightStatusGuard.endControlling()
        }

    }

    /**
     * TAG is used for every log call in this activity.
     */
    companion object {
        private const val TAG = "ChannelTypeColorLightActivity"
    }
}
