/*
 * Shows a device's live energy readings and switch state, and builds a seven-day consumption chart
 * from its stored history. onCreate builds the protocol from the "uiId" extra before the base
 * class starts, then binds the views and starts collecting. The collectors restart for each online
 * status and attach day, month, power and threshold-protection flows, depending on which function
 * interfaces the protocol implements. isOn and isProtected are shared between the switch observer
 * and the protection collector, so the switch shows on only when it is on and not protected. For
 * the energy details, fetchHistoryData parses the history string into _yValues on the IO
 * dispatcher, and the result goes to a ChartFragment that opens through
 * CommonFragmentLoaderActivity.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.PowerFunction
import com.galrenex.common.protocol.functions.ThresholdProtectedFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ChartFragment
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.roundTo2
import com.veltaFen.R
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

open class ElectricityPowerActivity : BaseElectricityActivity() {
    private val TAG = "ElectricityPowerActivity"

    // UI Components
    lateinit var layoutSinglePowerBlock: LinearLayout
    lateinit var layoutElectricityInfoBlock: ConstraintLayout
    lateinit var layoutElectricityInfoPowerData: LinearLayout
    private lateinit var tvTodayData: TextView
    private lateinit var tvThisMonthData: TextView
    private lateinit var tvPowerData: TextView
    /**
     * Assigned in onCreate before super.onCreate; both function getters below cast it and throw
     * ClassCastException if the created protocol lacks that interface.
     */
    lateinit var protocol: BaseProtocol
    /**
     * Written by observeSwitchStatus and read by the protection collector; each side recomputes
     * the switch UI from both flags.
     */
    private var isOn = false
    private var isProtected = false
    private lateinit var protectTips: LinearLayout


    companion object {
        private const val HOURS_COUNT_OF_DAY = 24
    }

    override val switchFunction: MultiSwitchFunction get() {
        return protocol as MultiSwitchFunction
    }

    override val electricityFunction: ElectricityFunction get() {
        return protocol as ElectricityFunction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        // A missing extra gives uiId 0.
        val uiId = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiId)
        // The protocol is set before this call, so anything the base class does here through
        // switchFunction or electricityFunction finds it initialized.
        super.onCreate(savedInstanceState)
        setupView()
    }

    private fun setupView() {
        layoutSinglePowerBlock = findViewById(R.id.layout_power)
        layoutElectricityInfoBlock = findViewById(R.id.layout_electricity)
        layoutElectricityInfoPowerData = findViewById(R.id.ll_power_data)
        tvTodayData = findViewById(R.id.tv_today_data)
        tvThisMonthData = findViewById(R.id.tv_this_month_data)
        tvPowerData = findViewById(R.id.tv_power_data)
        protectTips = findViewById(R.id.protectTips)

        startElectricityCollection()
        showInfoHeader()
    }

    fun showInfoHeader() {
        layoutSinglePowerBlock.visibility = View.GONE
        layoutElectricityInfoBlock.visibility = View.VISIBLE
        layoutElectricityInfoPowerData.visibility = View.VISIBLE
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d(TAG, "observeSwitchStatus start: ${onlineStatus}")
        // A null flow means nothing is observed. collectLatest drops the handling of an older
        // channel list when a newer one arrives.
        switchFunction.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { switches ->
            (switches as? List<MultiSwitchFunction.SwitchChannel>)?.let { channels ->
                isOn = channels.any { it.switch == "on" }
                updateSwitchUI(isOn && !isProtected)
            }
        }
    }

    private fun startElectricityCollection() {
        lifecycleScope.launch {
            mOnlineStatus.collectLatest { status ->
                Log.d(TAG, "startElectricityCollection start: ${status}")
                // Copied to a local val because a lateinit var property cannot be smart-cast by
                // the checks below.
                val protocol = protocol
                if (protocol is ElectricityFunction) {
                    // Each flow is collected in its own coroutine, so the day, month and power
                    // collectors run concurrently and do not block the threshold collection
                    // further down.
                    launch {
                        protocol.getDayKwhFlow(status, deviceId)?.collectLatest { data ->
                            Log.d(TAG, "getDayKwhFlow: $data")
                            tvTodayData.text = "$data ${getString(R.string.UNIT_KWH)}"
                        }
                    }
                    launch {
                        protocol.getMonthKwhFlow(status, deviceId)?.collectLatest { data ->
                            Log.d(TAG, "getMonthKwhFlow: $data")
                            tvThisMonthData.text = "$data ${getString(R.string.UNIT_KWH)}"
                        }
                    }
                }

                // The checks are independent, so a protocol that implements several interfaces
                // gets every matching collector.
                if (protocol is PowerFunction) {
                    launch {
                        protocol.getPowerFlow(status, deviceId)?.collectLatest { data ->
                            Log.d(TAG, "getPowerFlow: $data")
                            tvPowerData.text = "${data}W"
                        }
                    }
                }
                if (protocol is ThresholdProtectedFunction) {
                   // combine emits only after both flows have emitted once, then again whenever
                   // either one changes.
                   combine(
                       protocol.getThresholdProtectedSetFlow(status, deviceId),
                       protocol.getThresholdProtectedStateFlow(status, deviceId)
                   ) { set, state ->
                       Pair(set, state)
                   }
                       .collect {
                           // Protection counts only when it is both set and active: set = true and
                           // state = false leaves the switch usable.
                           isProtected = it.first && it.second
                           updateSwitchUI(isOn && !isProtected)
                           protectTips.visibility =  if (isProtected) View.VISIBLE else View.GONE
                           // Dims the switch while it is protected; handleSwitchToggle also
                           // ignores taps in that state.
                           switchItem.alpha = if (isProtected) 0.5f else 1.0f
                       }
                }
            }
        }
    }

    override fun navigateToEnergyDetails() {
        // The finally block dismisses this loading indicator whether navigation succeeds or fails.
        GlobalLoading.show(this)
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    fetchHistoryData()
                }
                // An empty list or all-zero values, such as [0,0,0,0,0,0,0], give the empty chart
                // type.
                val chartType = if (yValues.isNotEmpty() && yValues.any { it != 0f })
                    ChartConstants.TYPE_COLUMN else ChartConstants.TYPE_EMPTY

                val chartFragment = ChartFragment.newInstance(
                    chartType,
                    deviceName,
                    "kWh",
                    yValues,
                    CommonUtil.generateLast7Days()
                )

                startActivity(
                    Intent(
                        this@ElectricityPowerActivity,
                        CommonFragmentLoaderActivity::class.java
                    ).apply {
                        // Only the fragment's class name and argument bundle are passed;
                        // CommonFragmentLoaderActivity receives these rather than this instance.
                        putExtra(
                            "FRAGMENT_CLASS",
                            chartFragment.javaClass.name
                        )
                        putExtra("ARGS", chartFragment.arguments)
                    }
                )
            } catch (e: Exception) {
                Log.d(TAG, "Failed to navigate to energy details$e")
                GlobalLoading.dismiss()
            }finally {
                GlobalLoading.dismiss()
            }
        }
    }

    override suspend fun fetchHistoryData() {
        try {
            Log.d(TAG, "fetchHistoryData kwhData begin ")
            val protocol = protocol
            // Protocols without ElectricityFunction leave _yValues unchanged.
            if (protocol !is ElectricityFunction) return
            val kwhData = protocol.getKwhData(this, deviceId)
            Log.d(TAG, "fetchHistoryData kwhData $kwhData")
            // When both keys are present, the week data is filled second and replaces the values
            // built from the hourly data.
            kwhData?.let {
                (it["hoursKwhData"] as? String)?.let { data -> fillChartData(data) }
                (it["weekKwhData"] as? String)?.let { data -> fillWeekChartData(data) }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to fetch history data: $e")
            // Clearing makes navigateToEnergyDetails choose the empty chart type after a failure.
            // A zero slice count makes processHourlyData throw ArithmeticException, which lands
            // here too.
            _yValues.clear()
        }
    }

    fun updateWeekChartData(data: String) {
        // This runs in a launched coroutine, so _yValues may still be unfilled when it returns.
        lifecycleScope.launch { fillWeekChartData(data) }
    }

    private suspend fun fillWeekChartData(data: String) {
        run {
            val hourlyData = processHourlyData(data)
            Log.d(TAG, " dayUsageList: $hourlyData")
            _yValues.clear()
            // Keeps the newest seven values and pads the front with zeros: five parsed values a..e
            // become [0,0,a,b,c,d,e].
            _yValues.addAll(hourlyData.takeLast(7))
            while (_yValues.size < 7) {
                _yValues.add(0, 0f)
            }
            Log.d(TAG, "Updated yValues: $_yValues")
        }
    }

    override fun updateChartData(data: String) {
        // Like updateWeekChartData, this returns before _yValues is refilled.
        lifecycleScope.launch { fillChartData(data) }
    }

    private suspend fun fillChartData(data: String) {
        run {
            val hourlyData = processHourlyData(data)
            Log.d(TAG, "processHourlyData: $hourlyData")

            val last7Days = CommonUtil.generateLast7Days()
            // One past the current hour, so at 14:xx it is 15, which covers today's hours 0 to 14.
            val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1

            // Produces one total per element of generateLast7Days. Index 0 takes slices [0,
            // currentHour). Index k ≥ 1 takes a 24-slice window starting at (k-1)*24 +
            // currentHour. With currentHour 15, index 1 is [15, 39) and index 2 is [39, 63).
            val dailyUsageList = last7Days.mapIndexed { index, _ ->
                val dayStartIndex = if (index == 0) 0
                else (index - 1) * HOURS_COUNT_OF_DAY + currentHour

                val dayEndIndex = if (index == 0) currentHour
                else dayStartIndex + HOURS_COUNT_OF_DAY

                // Both ends are clamped to the data size, so data that is too short yields empty
                // days summing to 0 instead of throwing. The start stays no greater than the end.
                val dayData = hourlyData.subList(
                    dayStartIndex.coerceAtMost(hourlyData.size),
                    dayEndIndex.coerceAtMost(hourlyData.size)
                )
                dayData.sum().roundTo2()                // 精确到两位小数
            }

            _yValues.clear()
            // Negative day totals are raised to 0 before they are stored.
            _yValues.addAll(
                dailyUsageList
                    .map { it.coerceAtLeast(0f) }
                    .let {
                        // Reversal moves the day built from the head of the data (index 0) to the
                        // end of the chart.
                        if (protocol is ElectricityFunction && (protocol as ElectricityFunction).isHeadInsert) it.asReversed() else it // 后面插入的前面显示老的数据
                    }
            )
            while (_yValues.size < 7) {
                _yValues.add(0, 0f)
            }
            Log.d(TAG, "Updated yValues: $_yValues")
        }
    }




    private suspend fun processHourlyData(hourlyData: String): List<Float> {
        // Returns no device gives productModel "", which is still passed to getDataSliceCount and
        // parseHourKwh.
        val deviceEntity =  DeviceRepository.getInstance(this).getDeviceById(deviceId)
        val productModel = deviceEntity?.productModel ?: ""
        val electricityFunction = this.electricityFunction
        val dataSliceCount = electricityFunction.getDataSliceCount(productModel)
        // at most 31 days of hourly slices
        val hoursOfDayCount = (hourlyData.length / dataSliceCount).coerceAtMost(744)

        return List(hoursOfDayCount) { hour ->
            val start = hour * dataSliceCount
            val end = (start + dataSliceCount).coerceAtMost(hourlyData.length)
            if (start < hourlyData.length) {
                // A slice that parseHourKwh cannot read (returns null) counts as 0 kWh, which
                // keeps one value per hour.
                electricityFunction.parseHourKwh(productModel, hourlyData.substring(start, end)) ?: 0f
            } else {
                0f
            }
        }
    }

    override fun handleSwitchToggle() {
        // While protection is active, toggles are ignored without reaching the base handler.
        if(isProtected) return
        super.handleSwitchToggle()
    }
}
