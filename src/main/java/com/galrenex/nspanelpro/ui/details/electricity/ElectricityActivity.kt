/*
 * Shows the electricity details screen for a device whose protocol object serves both the switch
 * and the electricity functions, chosen by the "uiId" extra. onCreate builds the protocol before
 * the base activity starts. It then shows the energy layout with today and this-month kWh labels,
 * and adds a two-column outlet grid for multi-channel devices. One coroutine follows online status
 * into the switch flow and caches the last channel list, so an adapter built later can be filled
 * at once. The combined switch item reads off whenever any channel is off.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.details.switch_.SwitchAdapter
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.roundTo2
import com.veltaFen.R

import java.util.Calendar

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * Device control & Details page activity
 */

class ElectricityActivity : BaseElectricityActivity() {
    private val TAG = "ElectricityActivity"

    // Protocol object serving both the switch and the electricity functions
    private lateinit var protocol: Any
    private lateinit var recyclerView: RecyclerView
    private var names: List<String> = emptyList()
    var adapter: SwitchAdapter? = null
    /**
     * Holds the last channel list from observeMultiSwitchStatus. It covers the case where status
     * arrives before setupRecyclerView's coroutine has created the adapter.
     */
    var latestSwitchStatus: List<MultiSwitchFunction.SwitchChannel>? = null
    private lateinit var tvTodayData: TextView
    private lateinit var tvThisMonthData: TextView

    // Abstract implementations
    override val switchFunction: SwitchFunction get() = protocol as SwitchFunction
    /**
     * Both getters cast the same protocol object, so a protocol lacking either interface throws
     * ClassCastException when accessed.
     */
    override val electricityFunction: ElectricityFunction get() = protocol as ElectricityFunction

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // A missing extra falls back to 0, which is still passed to createProtocol.
        val uiid = intent.getIntExtra("uiId", 0)
        // Assigned before super.onCreate so any use of switchFunction or electricityFunction from
        // there on finds the lateinit protocol set, instead of throwing
        // UninitializedPropertyAccessException.
        protocol = UIIDCommonConfig.createProtocol(uiid)
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        setupView()
        setupRecyclerView()
        observeMultiSwitchStatus()
    }

    private fun setupView() {
        findViewById<LinearLayout>(R.id.layout_power).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layout_electricity).visibility = View.VISIBLE
        tvTodayData = findViewById(R.id.tv_today_data)
        tvThisMonthData = findViewById(R.id.tv_this_month_data)
    }

    /**
     * Multi-switch devices skip the base observer; observeMultiSwitchStatus collects their status
     * instead.
     */
    override suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        if(switchFunction is MultiSwitchFunction)
            return
        super.observeSwitchStatus(onlineStatus)
    }

    override fun initDefaultHistoryData() {
        tvTodayData.text = "0 " + getString(R.string.UNIT_KWH)
        tvThisMonthData.text = "0 " + getString(R.string.UNIT_KWH)
    }

    /**
     * The first getDataSliceCount() characters are read as today's usage; with a slice count of 4,
     * today is characters 0 to 3. Both substring here and slice in getMonthKwh throw if data is
     * shorter than needed.
     */
    override fun updateChartData(data: String) {
        val todayData = data.substring(0, electricityFunction.getDataSliceCount())
        val todayKwh = computedElectricityUsage(todayData).toFloat()
        tvTodayData.text = "$todayKwh " + getString(R.string.UNIT_KWH)
        Log.d(TAG, "todayKwh: $todayKwh")
        val monthKwh = getMonthKwh(data)
        Log.d(TAG, "monthKwh: $monthKwh")
        tvThisMonthData.text = "$monthKwh " + getString(R.string.UNIT_KWH)
        super.updateChartData(data)
    }

    /**
     * Sums one slice per day of the current month, starting at index 0. With 30 days and a slice
     * count of 4, endIndex is 120, so slices 0–3, 4–7 … 116–119 are read. Each day is converted to
     * Float, added into a Double, and the total goes through roundTo2.
     */
    private fun getMonthKwh(data: String): Float {
        val daysInMonth = getDaysInThisMonth()
        val endIndex = daysInMonth * electricityFunction.getDataSliceCount()
        var monthKwh = 0.0
        var i = 0
        while (i < endIndex) {
            val dayData = data.slice(i until (i + electricityFunction.getDataSliceCount()))
            val dayKwh = computedElectricityUsage(dayData).toFloat()
            monthKwh += dayKwh
            i += electricityFunction.getDataSliceCount()
        }
        return monthKwh.toFloat().roundTo2()
    }


    /**
     * Moves the calendar to day 1 of the current month and returns that month's length, 28 to 31;
     * for February of a leap year it gives 29.
     */
    private fun getDaysInThisMonth(): Int {
        val calendar = Calendar.getInstance()
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            1
        )
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }


    /**
     * Only a MultiSwitchFunction with at least two channels gets the grid; otherwise the list
     * keeps its layout visibility and the recyclerView lateinit stays unset. energyItem's top
     * margin is set to 2dp when the grid is shown.
     */
    private fun setupRecyclerView() {
        val switchFunction = switchFunction
        if (switchFunction is MultiSwitchFunction) {
            val switchCount = switchFunction.getSwitchCount(deviceId)
            if (switchCount < 2)
                return
            recyclerView = findViewById(R.id.rv_switch_list)
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = GridLayoutManager(this, 2)
            val layoutParams = energyItem.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DensityUtils.dpToPx(this, 2f)
            energyItem.layoutParams = layoutParams
            lifecycleScope.launch {
                // Outlet names come from the stored device inside a coroutine, so the adapter is
                // attached only after that lookup returns.
                val deviceEntity = DeviceRepository.getInstance(this@ElectricityActivity).getDeviceById(deviceId)
                names = CommonUtil.getMultiOutletNames(this@ElectricityActivity, deviceEntity, switchCount)
                adapter = SwitchAdapter(names, switchCount) { item ->
                    lifecycleScope.launch {
                        // Each tap launches its own toggle request for the tapped outlet; a
                        // failure is only logged, and the UI waits for the switch flow to report
                        // the change.
                        try {
                            changeDeviceStatusWithErrorHandle(this@ElectricityActivity,
                                    deviceId, switchFunction.getChannelToggleParams(deviceId, item.outlet))
                        } catch (e: Exception) {
                            Log.d(TAG, "request status change fail : $e")
                        }
                    }
                }
                recyclerView.adapter = adapter
                // if we already have status, update adapter now
                latestSwitchStatus?.let { adapter?.updateData(it) }
            }
        }
    }

    /**
     * collectLatest cancels the inner switch-flow collection whenever online status changes, so
     * only the flow for the current status is followed. A null flow collects nothing, and
     * emissions that are not a list are dropped by the safe cast.
     */
    private fun observeMultiSwitchStatus() {
        if (switchFunction !is MultiSwitchFunction) return
        lifecycleScope.launch {
            mOnlineStatus.collectLatest { onlineStatus ->
                    switchFunction.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { status ->
                        @Suppress("UNCHECKED_CAST")
                        val switchStatus = status as? List<MultiSwitchFunction.SwitchChannel>
                        if (switchStatus != null) {
                            Log.d(TAG, "switchStatus: $switchStatus")
                            latestSwitchStatus = switchStatus
                            updateSwitchStatus(switchStatus)
                            adapter?.updateData(switchStatus)
                        }
                    }
            }
        }
    }

    /**
     * Example: channels [on, off] have size 2 and one off, so the title is ALL_OFF with the off
     * icon; a single channel [on] gives SWITCH_ON with the on icon. An empty list has no off, so
     * it shows SWITCH_ON.
     */
    private fun updateSwitchStatus(switchStates: List<MultiSwitchFunction.SwitchChannel>) {
        val hasOff = switchStates.any { it.switch == "off" }
        if (hasOff) {
            switchItem.setTitle(getString(if (switchStates.size<2) {R.string.SWITCH_OFF} else {R.string.ALL_OFF}))
            switchItem.setLeftIcon(R.drawable.detail_switch_off)
        } else {
            switchItem.setTitle(getString(if (switchStates.size<2) {R.string.SWITCH_ON} else {R.string.ALL_ON}))
            switchItem.setLeftIcon(R.drawable.detail_switch_on)
        }
    }
}
