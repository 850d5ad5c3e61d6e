/*
 * Shows the detail screen for an irrigation valve device, with its on/off switch, volume unit row,
 * fault messages, info block and a seven-day history chart. Each new online-status value from
 * DeviceStatusManager cancels the previous round of observers and starts a new one: switch,
 * volume-unit and fault flows are collected, the info block is re-initialised and history is
 * re-read. The volumeUnit field is shared state: the unit flow and the unit picker write it, while
 * the info block, the picker's preselection and the chart conversion read it. getHistory fills
 * lastHistory, which getChartFragment later turns into tabs, and both sub-screens open through
 * CommonFragmentLoaderActivity.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import com.galrenex.nspanelpro.utils.UICoverUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FaultFunction
import com.galrenex.common.protocol.functions.HistoryFunction
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.protocol.uiids.convertLToImperialGallons
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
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
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.veltaFen.R
import com.veltaFen.databinding.ActivitySmartWaterValueWithChannelBinding
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 智能灌溉值详情页面（带通道）
 * 继承自BaseDetailActivity
 */
@Suppress("NAME_SHADOWING")
class SmartWaterValueWithChannelActivity : BaseDetailActivity() {
    private lateinit var binding: ActivitySmartWaterValueWithChannelBinding
    private lateinit var infoBlock: SmartWaterValueInfoWithChannelBlock
    private lateinit var protocol: BaseProtocol

    /**
     * Stays L until the unit flow emits an Int or the user picks a unit in the picker.
     */
    private var volumeUnit = VolumeUnit.L

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivitySmartWaterValueWithChannelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The protocol is built from uiid only after super.onCreate has run. Every later method
        // casts this lateinit field, so it must be set before the listeners and observers below
        // start.
        super.onCreate(savedInstanceState)
        protocol = UIIDCommonConfig.createProtocol(this.uiid)
        infoBlock = binding.infoBlockContainer

        // The unit row is shown only when the protocol is an IrrigationFunction that reports
        // volume support for this device. volumeSupportCheck applies the same rule again and also
        // sets the info block's left bottom item.
        if (protocol is IrrigationFunction && (protocol as IrrigationFunction).isSupportVolume(
                deviceId
            )
        ) {
            binding.touchableUnit.visibility = View.VISIBLE
        } else {
            binding.touchableUnit.visibility = View.GONE
        }

        initClickListeners()
        observeOnlineStatus()
        volumeSupportCheck()
    }

    private fun volumeSupportCheck() {
        // A protocol without IrrigationFunction counts as no volume support. The unit row and the
        // left bottom info share one visibility.
        val visible = if ((protocol as? IrrigationFunction)?.isSupportVolume(deviceId) == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.touchableUnit.visibility = visible
        infoBlock.bottomInfoRow.getLeftInfo().visibility = visible
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 初始化点击监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initClickListeners() {
        // 历史按钮点击事件
        binding.touchableHistory.setOnClickListener {
            toHistoryScreen()
        }

        // 单位设置点击事件
        binding.touchableUnit.setOnClickListener {
            toUnitSetScreen()
        }

        // 开关点击事件
        binding.switchEnable.setOnClickListener {
            Log.d(TAG, "切换手动灌溉: $it")
            handleSwitchToggle()
        }

        // Stops the parent from intercepting touches so the warning list can scroll inside it.
        // Returning false leaves the event to the scroll view's own handling.
        binding.scrollMessages.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    /**
     * 观察设备在线状态
     */
    private fun observeOnlineStatus() {
        // Runs in lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest {
                // coroutineScope waits for all five children. When a new status arrives,
                // collectLatest cancels them, so every flow is re-subscribed with the new status
                // and history is fetched again.
                coroutineScope {
                    // 监听开关状态变化
                    launch { observeSwitch(it) }
                    // 监听容量单位变化
                    launch { observeVolumeUnit(it) }
                    // 监听故障变化
                    launch { observeFaultState(it) }
                    // 初始化信息块
                    launch { initInfoBlock(it) }
                    // 初始化历史信息
                    launch { getHistory() }
                }
            }
        }
    }


    /**
     * 监听开关流变化
     * @param it 设备在线状态
     */
    private suspend fun observeSwitch(it: DeviceStatusManager.OnlineStatus) {
        (protocol as? SwitchFunction)?.getSwitchFlow(it, deviceId)?.collectLatest { value ->
            binding.switchEnable.setSwitchStatus(value == "on")
            // Any value other than "on" shows the switch as off, but only the exact value "off"
            // stops the info block's counting.
            if (value == "off") {
                // 如果开关状态为关闭，则取消计数
                binding.infoBlockContainer.cancelCounting()
            }
        }
    }

    /**
     * 监听容量单位流变化
     * @param it 设备在线状态
     */
    private suspend fun observeVolumeUnit(it: DeviceStatusManager.OnlineStatus) {
        (protocol as? IrrigationFunction)?.getVolumeUnitFlow(it, deviceId)
            ?.collectLatest { value ->
                if (value !is Int) return@collectLatest
                // An Int of 0 maps to L and 1 maps to GAL. Any other Int, such as 2 or 7, maps to
                // IM_GAL. Non-Int values return early and keep the previous unit.
                volumeUnit = when (value) {
                    0 -> VolumeUnit.L
                    1 -> VolumeUnit.GAL
                    else -> VolumeUnit.IM_GAL
                }
                binding.touchableUnit.setRightDesc(volumeUnit.toDisplayString())
            }
    }

    /**
     * 监听故障状态流变化
     * @param it 设备在线状态
     */
    private suspend fun observeFaultState(it: DeviceStatusManager.OnlineStatus) {
        (protocol as? FaultFunction)?.getFaultStateFlow(it, deviceId)?.collectLatest { value ->
            Log.d(TAG, "observeFaultState: $value")
            // A missing or non-list value counts as no faults, which hides the warning container.
            // List elements are cast to FaultState without a check, and each one becomes one
            // message line.
            val faultStateList = if (value is List<*>) {
                @Suppress("UNCHECKED_CAST")
                (value as List<SmartWaterFaultFunction.FaultState>)
            } else {
                emptyList()
            }

            val messages = faultStateList.map {
                it.toMessage()
            }
            setWarnings(if (messages.isNotEmpty()) messages else emptyList())
        }
    }

    /**
     * 初始化信息块
     * @param it 设备在线状态
     */
    private fun initInfoBlock(it: DeviceStatusManager.OnlineStatus) {
        // Receives whatever volumeUnit holds at this moment. This runs alongside
        // observeVolumeUnit, and later unit changes only update the unit row's text, not this
        // block.
        infoBlock.init(protocol, lifecycleScope, deviceId, it, volumeUnit)
    }

    /**
     * 处理开关切换
     */
    private fun handleSwitchToggle() {
        // The loading overlay appears before the request and is dismissed in finally, even when
        // sending fails. Errors are only logged.
        lifecycleScope.launch {
            try {
                GlobalLoading.show(this@SmartWaterValueWithChannelActivity)
                changeDeviceStatusWithErrorHandle(
                    this@SmartWaterValueWithChannelActivity,
                    deviceId,
                    (protocol as SwitchFunction).getToggleParams(deviceId)
                )
            } catch (e: Exception) {
                Log.e(TAG, "切换开关失败", e)
            } finally {
                GlobalLoading.dismiss()
            }
        }
    }

    /**
     * 跳转到单位设置页面
     */
    private fun toUnitSetScreen() {
        val lStr = getString(R.string.L)
        val galStr = getString(R.string.GAL)

        // Keys 0 and 1 are always offered. They match the Int mapping used in observeVolumeUnit
        // and in the listener below.
        val items = mutableListOf(
            ConfigItem(
                key = 0,
                text = lStr
            ),
            ConfigItem(
                key = 1,
                text = galStr
            )
        )

        // Key 2 (imperial gallons) is added only for devices whose IrrigationFunction reports
        // imperial-gallon support.
        if (protocol is IrrigationFunction && (protocol as? IrrigationFunction)?.isImperialGal(deviceId) == true) {
            val imGalStr = getString(R.string.IM_GAL)
            items.add(
                ConfigItem(
                    key = 2,
                    text = imGalStr
                )
            )
        }

        lifecycleScope.launch {
            try {

                val optionPickerFragment = OptionPickerFragment.newInstance(
                    headerTitle = getString(R.string.CAPACITY_UNIT),
                    selectedKey = when (volumeUnit) {
                        VolumeUnit.L -> 0
                        VolumeUnit.GAL -> 1
                        VolumeUnit.IM_GAL -> 2
                    },
                    configList = items,
                    listener = object : OnOptionSelectedListener {
                        // Updates the field and the row label at once, before the device has
                        // confirmed anything. Key 0 gives L, key 1 gives GAL, and any other key
                        // gives IM_GAL.
                        override fun onOptionSelected(key: Int) {
                            Log.d(TAG, "onOptionSelected: $key")
                            volumeUnit = when (key) {
                                0 -> VolumeUnit.L
                                1 -> VolumeUnit.GAL
                                else -> VolumeUnit.IM_GAL
                            }
                            binding.touchableUnit.setRightDesc(volumeUnit.toDisplayString())
                            lifecycleScope.launch {
                                // Records the unit params in DeviceStatusManager for this device,
                                // passing the known online flag, or false when no status exists.
                                DeviceStatusManager.updateDeviceStatus(
                                    deviceId,
                                    DeviceStatusManager.getDeviceStatus(deviceId)?.isOnline
                                        ?: false,
                                    (protocol as IrrigationFunction).getVolumeUnitParams(key)
                                )
                                // A protocol that returns no params for the key sends an empty
                                // map.
                                val params =
                                    (protocol as IrrigationFunction).getVolumeUnitParams(key)
                                        ?: emptyMap()
                                // A local Zigbee device without imperial-gallon support gets the
                                // params as a websocket Update report. If no websocket service is
                                // available, the safe call sends nothing. All other devices go
                                // through changeDeviceStatusWithErrorHandle.
                                if (DeviceUtils.isLocalZigbeeDevice(deviceId) && (protocol as? IrrigationFunction)?.isImperialGal(
                                        deviceId
                                    ) != true
                                ) {
                                    ServiceManager.webSocketService?.reportDeviceMessage(
                                        deviceId,
                                        IWebSocketService.ReportType.Update,
                                        params
                                    )
                                } else {
                                    changeDeviceStatusWithErrorHandle(
                                        this@SmartWaterValueWithChannelActivity,
                                        deviceId,
                                        params
                                    )
                                }

                            }
                        }
                    }
                )

                // Errors while building or launching the picker are only logged.
                startFragmentActivity(optionPickerFragment)

            } catch (e: Exception) {
                Log.e(TAG, "打开单位设置失败", e)
            }
        }
    }

    /**
     * 跳转到历史页面
     */
    private fun toHistoryScreen() {

        // The overlay is shown before the coroutine starts and dismissed in finally. History is
        // re-read first, so the chart uses fresh data rather than the last status-driven fetch.
        GlobalLoading.show(this@SmartWaterValueWithChannelActivity)

        lifecycleScope.launch {
            try {
                getHistory()
                val chartFragment = getChartFragment()
                startFragmentActivity(chartFragment)
            } catch (e: Exception) {
                Log.e(TAG, "打开历史页面失败", e)
            } finally {
                GlobalLoading.dismiss()
            }
        }
    }

    /**
     * Holds chart tab sizes per panel size: 36dp square icons on the 4-inch layout and 53dp on the
     * 4.7-inch layout, with 18sp titles on both. If inchHandler returns null, the map is empty and
     * createTabConfigs passes null sizes.
     */
    private val versionStyles: Map<String, Any> = VersionUtils.inchHandler(
        handle4Inch = {
            mapOf(
                "chartTabIconSize" to listOf(
                    UICoverUtils.dpToPxExt(36),
                    UICoverUtils.dpToPxExt(36)
                ),
                "chartTabTitleSize" to UICoverUtils.spToPxExt(18f)
            )
        },
        handle47Inch = {
            mapOf(
                "chartTabIconSize" to listOf(
                    UICoverUtils.dpToPxExt(53),
                    UICoverUtils.dpToPxExt(53)
                ),
                "chartTabTitleSize" to UICoverUtils.spToPxExt(18f)
            )
        }
    ) ?: emptyMap()

    /**
     * Written by each getHistory call, from both the status observer and the history button, and
     * read by getChartFragment.
     */
    @Volatile
    private var lastHistory: Map<String, Any?>? = null

    /**
     * 获取历史数据
     */
    private suspend fun getHistory() {
        // Protocols without HistoryFunction leave lastHistory unchanged, so the chart may show
        // stale or empty data.
        val historyFunction = protocol as? HistoryFunction ?: return
        // Requests 7 entries per series, matching the seven day labels from generateLast7Days.
        lastHistory = historyFunction.readRecentHistory(
            this, deviceId, 7
        )
        Log.d(TAG, "getHistory: $lastHistory")
    }

    /**
     * 创建图表Fragment
     */
    private fun getChartFragment(): TabChartFragment {
        // A missing key or non-list value becomes an empty series. Elements are assumed to be
        // Float without a check.
        val durationValues =
            lastHistory?.get("duration_00") as? List<Float> ?: emptyList()
        var volumeValues =
            lastHistory?.get("volume") as? List<Float> ?: emptyList()
        // Stored volumes are converted from litres into the current display unit. L keeps the
        // values as they are.
        when (volumeUnit) {
            VolumeUnit.GAL -> {
                // 转换为加仑
                volumeValues =
                    volumeValues.map { convertLToGallons(it).toFloat() }
            }

            VolumeUnit.L -> {}
            VolumeUnit.IM_GAL -> {
                // 转换为英制加仑
                volumeValues =
                    volumeValues.map { convertLToImperialGallons(it).toFloat() }
            }
        }

        Log.d(
            TAG,
            "getChartFragment: durationValues=${durationValues} volumeValues=${volumeValues}"
        )

        val title = getString(R.string.SMART_WATER_VALVE)

        // all() is true for an empty list, so an empty series stays empty. A week of zeros, e.g.
        // [0,0,0,0,0,0,0], is also emptied, and its tab then uses TYPE_EMPTY.
        val duration =
            if (durationValues.all { it == 0f }) emptyList() else durationValues
        val volume =
            if (volumeValues.all { it == 0f }) emptyList() else volumeValues

        return TabChartFragment.newInstance(
            headerTitle = title,
            tabConfigs = createTabConfigs(duration, volume, volumeUnit)
        )
    }

    /**
     * Builds one or two tabs: a volume tab first when volume is supported, then a duration tab
     * every time. The null placeholder is dropped by filterNotNull.
     */
    private fun createTabConfigs(
        durationValues: List<Float>,
        volumeValues: List<Float>,
        volumeUnit: VolumeUnit
    ): List<TabConfig> {

        val days = CommonUtil.generateLast7Days()
        val chartTabIconSize = versionStyles["chartTabIconSize"] as? List<Int>
        val chartTabTitleSize = versionStyles["chartTabTitleSize"] as? Float
        val isSupportVolume =
            (protocol is IrrigationFunction && (protocol as? IrrigationFunction)?.isSupportVolume(
                deviceId
            ) == true)

        return mutableListOf(
            if (isSupportVolume) {
                TabConfig(
                    title = when (volumeUnit) {
                        VolumeUnit.GAL -> getString(R.string.VOLUME_G)
                        VolumeUnit.L -> getString(R.string.VOLUME_L)
                        VolumeUnit.IM_GAL -> getString(R.string.VOLUME_G)
                    },
                    iconRes = R.drawable.ic_detail_water_use_duration,
                    chartType = if (volumeValues.isEmpty()) ChartConstants.TYPE_EMPTY else ChartConstants.TYPE_COLUMN,
                    unit = when (volumeUnit) {
                        VolumeUnit.GAL -> "G"
                        VolumeUnit.L -> "L"
                        VolumeUnit.IM_GAL -> "ImG"
                    },
                    yValues = volumeValues,
                    xLabels = days,
                    titleSize = chartTabTitleSize,
                    iconSize = chartTabIconSize,
                    chartTitle = when (volumeUnit) {
                        VolumeUnit.GAL -> getString(R.string.VOLUME_G)
                        VolumeUnit.L -> getString(R.string.VOLUME_L)
                        VolumeUnit.IM_GAL -> getString(R.string.VOLUME_G)
                    },
                )
            } else {
                null
            },
            TabConfig(
                title = getString(R.string.DURATION),
                iconRes = R.drawable.ic_detail_water,
                chartType = if (durationValues.isEmpty()) ChartConstants.TYPE_EMPTY else ChartConstants.TYPE_COLUMN,
                unit = "min",
                yValues = durationValues,
                xLabels = days,
                titleSize = chartTabTitleSize,
                iconSize = chartTabIconSize,
                chartTitle = getString(R.string.DURATION),
            )
        ).filterNotNull()
    }

    /**
     * Rebuilds the warning list from scratch on each call. An empty list hides the container and
     * leaves no rows.
     */
    fun setWarnings(
        warnings: List<String>,
    ) {
        binding.containerRoot.visibility = if (warnings.isEmpty()) View.GONE else View.VISIBLE
        // Old rows are removed first, so repeated fault emissions replace the list instead of
        // adding to it.
        binding.llMessages.removeAllViews()
        binding.llMessages.apply {
            warnings.forEach {
                // Each message becomes one 16sp yellow TextView with 4dp of extra line spacing.
                val tv = TextView(this@SmartWaterValueWithChannelActivity).apply {
                    text = it
                    textSize = 16f
                    setTextColor(ContextCompat.getColor(context, R.color.yellowStatus))
                    setLineSpacing(UICoverUtils.dpToPxExt(4).toFloat(), 1.0f)
                    layoutParams = LinearLayout.LayoutParams(
                        WRAP_CONTENT, WRAP_CONTENT
                    )
                }
                addView(tv)
            }
        }
    }

    /**
     * 启动Fragment Activity
     * @param fragment 要启动的fragment
     */
    private fun startFragmentActivity(fragment: Fragment) {
        // Only the fragment's class name and its arguments Bundle go into the Intent. The instance
        // built by the caller is not passed.
        val intent = Intent(this, CommonFragmentLoaderActivity::class.java).apply {
            putExtra("FRAGMENT_CLASS", fragment::class.java.name)
            putExtra("ARGS", fragment.arguments)
        }
        startActivity(intent)
    }

    /**
     * Gives the unit row's right-hand text, using the same strings as the picker entries.
     */
    fun VolumeUnit.toDisplayString(): String = when (this) {
        VolumeUnit.L -> getString(R.string.L)
        VolumeUnit.GAL -> getString(R.string.GAL)
        VolumeUnit.IM_GAL -> getString(R.string.IM_GAL)
    }

    companion object {
        const val TAG = "SmartWaterValueWithChannelActivity"
    }
}
