/*
 * Drives an electricity-device detail screen: a switch row toggles the device, and an energy row
 * opens a weekly kWh chart built from history data. onCreate binds the views, wires the clicks,
 * starts data loading and applies size styles, in that order. The online and LAN-online flows are
 * combined into one status, and each change of that status restarts collection of the switch state
 * that drives the switch row. History is fetched off the main thread and decoded into _yValues on
 * the main thread. It is read back through yValues when the chart is opened. Subclasses supply the
 * switch and electricity functions and may override any open step.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ChartFragment
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.IconStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.MarginStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.TextStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

abstract class BaseElectricityActivity : BaseDetailActivity() {
    private val TAG = "BaseElectricityActivity"

    // UI Components
    private lateinit var electricityInfo: ConstraintLayout
    protected lateinit var energyItem: CKTouchableItem
    protected lateinit var switchItem: CKTouchableItem

    // Data
    protected lateinit var mOnlineStatus: Flow<OnlineStatus>

    /**
     * Holds daily kWh values. updateChartData clears and refills it on each decode, and
     * fetchHistoryData calls that from the main thread.
     */
    protected val _yValues = mutableListOf<Float>() // 可变列表

    /**
     * Each read builds a new list, so a caller holding an earlier result does not see later
     * refills.
     */
    val yValues: List<Float>
        get() = _yValues.toList() // 返回不可变副本

    // Abstract properties
    protected abstract val switchFunction: SwitchFunction
    protected abstract val electricityFunction: ElectricityFunction

    /**
     * Maps view keys to dp and sp styles. When inchHandler yields null, the map is empty and
     * applyVersionStyle changes nothing.
     */
    protected val versionStyles = VersionUtils.inchHandler<Map<String, List<VersionViewStyle>>> {
        mapOf(
            "switchContainer" to listOf(
                VersionViewStyle.PaddingStyle(leftDp = 20f, topDp = 8f, bottomDp = 8f)
            ),
            "switchIcon" to listOf(IconStyle(60f, 60f)),
            "switchItem" to listOf(MarginStyle(topDp = 10)),
            "energyItem" to listOf(MarginStyle(topDp = 8, bottomDp = 0)),
            "tariffItem" to listOf(MarginStyle(topDp = 8, bottomDp = 0)),
            "kwhText" to listOf(TextStyle(28f)),
            "kwhIcon" to listOf(IconStyle(24f, 24f)),
            "kwhDesc" to listOf(TextStyle(textSizeSp = 18f)),
        )
    } ?: emptyMap()

    /**
     * Each key is looked up on its own, so a missing key skips only that view. The text and icon
     * views are found by id and are skipped if the layout lacks them.
     */
    private fun applyVersionStyle() {
        versionStyles["switchIcon"]?.let { ViewStyleApplier.applyStyles(switchItem.leftIcon, it) }
        versionStyles["switchContainer"]?.let { ViewStyleApplier.applyStyles(switchItem.containerView, it) }
        versionStyles["switchItem"]?.let { ViewStyleApplier.applyStyles(switchItem, it) }
        versionStyles["energyItemContainer"]?.let { ViewStyleApplier.applyStyles(energyItem.containerView, it) }
        versionStyles["energyItem"]?.let { ViewStyleApplier.applyStyles(energyItem, it) }
        versionStyles["kwhText"]?.let { findViewById<TextView>(com.veltaFen.R.id.kwhText)?.let { view -> ViewStyleApplier.applyStyles(view, it) } }
        versionStyles["kwhDesc"]?.let { findViewById<TextView>(com.veltaFen.R.id.kwhDesc)?.let { view -> ViewStyleApplier.applyStyles(view, it) } }
        versionStyles["kwhIcon"]?.let { findViewById<ImageView>(com.veltaFen.R.id.kwhIcon)?.let { view -> ViewStyleApplier.applyStyles(view, it) } }
    }
    /**
     * initUi must run first because setupTouchableItem and applyVersionStyle use the lateinit
     * views it assigns. The content view is set before super.onCreate, so those ids resolve
     * against the layout from getLayoutResId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(getLayoutResId())
        super.onCreate(savedInstanceState)

        initUi()
        setupTouchableItem()
        initData()
        applyVersionStyle()
    }

    /**
     * Overrides must return a layout that still holds the ids used by initUi and
     * applyVersionStyle, or binding the lateinit views in initUi fails.
     */
    protected open fun getLayoutResId(): Int {
        return com.veltaFen.R.layout.activity_detail_electricity
    }

    private fun initUi() {
        electricityInfo = findViewById(com.veltaFen.R.id.layout_electricity_info)
        switchItem = findViewById(com.veltaFen.R.id.touchable_switch)
        energyItem = findViewById(com.veltaFen.R.id.touchable_energy)
        // The device lookup runs in a coroutine, so for a group device the info block and energy
        // row stay visible until the lookup returns and hides them.
        lifecycleScope.launch {
            val device = DeviceRepository.getInstance(this@BaseElectricityActivity).getDeviceById(deviceId)
            if (device?.type == "group") {
                electricityInfo.visibility = View.GONE
                energyItem.visibility = View.GONE
            }
        }

    }

    protected open fun setupTouchableItem() {
        // A click only starts a coroutine, and handleSwitchToggle launches its own request
        // coroutine, so the click handler returns at once.
        switchItem.setOnClickListener {
            lifecycleScope.launch {
                handleSwitchToggle()
            }
        }
        switchItem.setRightArrowVisible(false)

        energyItem.setOnClickListener {
            navigateToEnergyDetails()
        }

        energyItem.setLeftIconVisible(false)
        energyItem.setRightDesc(getString(com.veltaFen.R.string.RECENT_WEEK))
    }

    protected open fun handleSwitchToggle() {
        Log.d(TAG, "switch toggle: ${switchFunction.getToggleParams(deviceId)}")
        // Any failure of the status change is only logged. The switch row is not changed here,
        // because its title and icon follow the switch flow in observeSwitchStatus.
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(
                    this@BaseElectricityActivity,
                    deviceId = deviceId,
                    params = switchFunction.getToggleParams(deviceId)
                )
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }

    protected open fun navigateToEnergyDetails() {
        try {
            // Empty or all-zero values give TYPE_EMPTY. Any non-zero day, for example [0, 0, 1.2,
            // 0, 0, 0, 0], gives TYPE_COLUMN.
            val hasValidData = yValues.any { it != 0f }
            val chartType = if (hasValidData) {
                ChartConstants.TYPE_COLUMN
            } else {
                ChartConstants.TYPE_EMPTY
            }
            val chartFragment = ChartFragment.newInstance(
                chartType,
                deviceName,
                "kWh",
                yValues,
                CommonUtil.generateLast7Days()
            )

            // The fragment instance only carries its arguments. The loader activity receives its
            // class name and those arguments and builds its own instance.
            val intent = Intent(this, CommonFragmentLoaderActivity::class.java).apply {
                putExtra("FRAGMENT_CLASS", chartFragment::class.java.name)
                putExtra("ARGS", chartFragment.arguments)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Log.d(TAG, "Failed to navigate to energy details$e")
        }
    }

    protected open fun initData() {
        startOnlineCollection()
        // Runs on IO. Group devices skip the history fetch entirely, so initDefaultHistoryData is
        // not called for them either.
        lifecycleScope.launch(Dispatchers.IO) {
            val device = DeviceRepository.getInstance(this@BaseElectricityActivity).getDeviceById(deviceId)
            if (device?.type == "group") {
                return@launch
            }
            fetchHistoryData()
        }
    }

    /**
     * mOnlineStatus is assigned only inside this coroutine, so reading it before the launch has
     * run throws for an uninitialized lateinit.
     */
    protected open fun startOnlineCollection() {
        lifecycleScope.launch {
            val onlineStatus = DeviceStatusManager.observeOnlineStatus(deviceId)
            val lanOnlineStatus = DeviceStatusManager.observeLanOnlineStatus(deviceId)
            mOnlineStatus = onlineStatus.combine(lanOnlineStatus) { online, lanOnline ->
                Log.i(TAG, "online:$online, lanOnline: $lanOnline")
                // LAN status wins: lanOnline true gives LanOnline even when online is false.
                // Online true with lanOnline false gives Online, and both false gives Offline.
                if (lanOnline) {
                    OnlineStatus.LanOnline
                } else if (online) {
                    OnlineStatus.Online
                } else {
                    OnlineStatus.Offline
                }
            }
            lifecycleScope.launch {
                // collectLatest cancels the running observeSwitchStatus whenever a new status
                // arrives, so only the switch flow for the latest status updates the UI.
                mOnlineStatus.collectLatest {
                    observeSwitchStatus(it)
                }
            }
        }
    }

    protected open fun updateSwitchUI(isOn: Boolean) {
        // Update switch state
        switchItem.setTitle(if (isOn) getString(com.veltaFen.R.string.SWITCH_ON) else getString(com.veltaFen.R.string.SWITCH_OFF))

        // Update switch icon
        switchItem.setLeftIcon(if (isOn) com.veltaFen.R.drawable.detail_switch_on else com.veltaFen.R.drawable.detail_switch_off)
    }

    protected open suspend fun fetchHistoryData() {
        try {
            Log.d(TAG, "fetchHistoryData kwhData begin ")
            val kwhData = electricityFunction.getKwh(this, deviceId)
            // The decode and any fallback run on the main thread because they feed UI data. A null
            // result falls back to initDefaultHistoryData.
            withContext(Dispatchers.Main.immediate) {
                if (kwhData != null) {
                    updateChartData(kwhData["kwhData"].toString())
                } else {
                    initDefaultHistoryData()
                }
            }
            Log.d(TAG, "fetchHistoryData kwhData $kwhData")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.d(TAG, "Failed to fetch history data: $e")
            withContext(Dispatchers.Main.immediate) {
                initDefaultHistoryData()
            }
        }
    }

    protected open fun updateChartData(data: String) {
        // 获取最近7天的日期
        val last7Days = CommonUtil.generateLast7Days()
        _yValues.clear()

        for (i in last7Days.indices) {
            // Each day takes getDataSliceCount characters. Example: with a count of 6, 12
            // characters of data and seven dates, days 0 and 1 read characters 0–5 and 6–11, and
            // days 2–6 get 0. Every value is inserted at index 0, so the final list is [0, 0, 0,
            // 0, 0, day1, day0], the reverse of the data order.
            val start = i * electricityFunction.getDataSliceCount()
            val end = minOf(start + electricityFunction.getDataSliceCount(), data.length)

            if (start < end) {
                val section = data.substring(start, end)
                // 每一天的数据翻转
                _yValues.add(0, computedElectricityUsage(section).toFloat())
            } else {
                // 如果超出范围，添加0值
                _yValues.add(0, 0f)
            }
        }
    }

    /**
     * Example: "0A0507" gives 10 from hex "0A", then 5 and 7 from decimal "05" and "07", and
     * returns "10.57". Characters after the sixth are ignored. Non-digit characters in positions
     * 2–5 throw NumberFormatException.
     */
    protected open fun computedElectricityUsage(str: String): String {
        // 确保字符串长度足够
        require(str.length >= 6) { "Input string must be at least 6 characters long" }

        // 提取各个部分
        val integerPart = str.substring(0, 2).toInt(16)  // 转为十进制
        val decimalPart1 = str.substring(2, 4).toInt(10) // 第一部分小数
        val decimalPart2 = str.substring(4, 6).toInt(10) // 第二部分小数

        // 拼接结果
        return "$integerPart.$decimalPart1$decimalPart2"
    }

    protected open suspend fun observeSwitchStatus(onlineStatus: OnlineStatus) {
        Log.d(TAG, "observeSwitchStatus start: $onlineStatus")
        // A null flow leaves the switch row unchanged for this status. Any state other than "on"
        // shows the off title and icon.
        val switchFlow = switchFunction.getSwitchFlow(onlineStatus, deviceId)
        switchFlow?.collectLatest { switchState ->
            Log.d(TAG, "switchState: $switchState")
            updateSwitchUI(switchState == "on")
        }
    }

    /**
     * Empty by default, so without an override a failed or empty fetch leaves _yValues as it was.
     */
    open fun initDefaultHistoryData() {

    }
}
