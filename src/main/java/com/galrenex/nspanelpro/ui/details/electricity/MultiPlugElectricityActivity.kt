/*
 * Shows one multi-outlet plug as a two-column grid of per-outlet switches and a total energy row
 * that opens a kWh chart for the last seven days. onCreate reads the device id and uiId extras and
 * picks a protocol object from the uiId. It then builds the switch grid and starts loading the
 * device and its history. The same protocol object is cast to the switch, multi-switch,
 * electricity and UIID130 types, so it must implement all of them or a ClassCastException is
 * thrown. Live switch states flow from DeviceStatusManager into the adapter, and outlet taps go
 * out through OperatorUtil. History strings are sliced per day, decoded and summed across outlets
 * into _yValues, which the chart screen receives.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.UIID130Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ChartFragment
import com.galrenex.nspanelpro.ui.details.switch_.SwitchAdapter
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MultiPlugElectricityActivity : BaseDetailActivity() {

    companion object {
        private const val TAG = "MultiPlugElectricityActivity"
    }

    private var iconRes: Int? = null
    private var deviceEntity: DeviceEntity? = null
    private var channelNum: Int = 1
    private  var rootView: View? = null
    private val _yValues = mutableListOf<Float>()
    /**
     * Returns a reversed copy, so the value built from day index 0 is the last element handed to
     * the chart, and callers never get the mutable list itself.
     */
    val yValues: List<Float> get() = _yValues.toList().reversed()
    /**
     * Stays null until the coroutine in setupRecyclerView builds it, and observeSwitchStatus is
     * only started after it is set.
     */
    var adapter: SwitchAdapter? = null

    lateinit var protocol: BaseProtocol
    private lateinit var recyclerView: RecyclerView
    private lateinit var energyItem: CKTouchableItem


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_detail_multi_plug_electricity)
        super.onCreate(savedInstanceState)

        rootView = window.decorView.findViewById(android.R.id.content)
        initParams()


        // initParams stores an empty id when the extra is absent, so a missing extra lands here
        // and closes the screen before any protocol or view work.
        if (deviceId.isBlank()) {
            Log.d(TAG, "Device ID is empty, finishing activity")
            finish()
            return
        }

        val uiId = intent.getIntExtra("uiId", 0)
        // The uiId defaults to 0 when absent, and the protocol returned here is reused by every
        // later cast.
        protocol  = UIIDCommonConfig.createProtocol(uiId)

        // setupRecyclerView and initData both read protocol and deviceId, so they must run only
        // after both are set.
        initViews()
        setupRecyclerView()
        initData()


    }

    private fun setupRecyclerView() {
        val switchCount = (protocol as MultiSwitchFunction).getSwitchCount(deviceId)
        Log.d(TAG, "setupRecyclerView: $switchCount")

        recyclerView = findViewById<RecyclerView>(R.id.switchList)
        // A device with a single outlet hides the grid, while 2 or more outlets show it.
        recyclerView.visibility = if (switchCount >= 2) View.VISIBLE else View.GONE
        val layoutManager = GridLayoutManager(this, 2) // 每行2个item
        recyclerView.layoutManager = layoutManager

        lifecycleScope.launch {
            val deviceEntity = DeviceRepository.getInstance(this@MultiPlugElectricityActivity)
                .getDeviceById(deviceId)
            val names = CommonUtil.getMultiOutletNames(
                this@MultiPlugElectricityActivity,
                deviceEntity,
                switchCount
            )
            Log.d(TAG, "setupRecyclerView names: $names")
            // 初始化适配器
            adapter = SwitchAdapter(names, switchCount) { channelInfo: MultiSwitchFunction.SwitchChannel ->
                lifecycleScope.launch {
                    try {
                        // Each tap builds toggle parameters for just that outlet number and sends
                        // them, and failures are only logged. The callback does not touch the
                        // adapter; the new state arrives through the switch flow.
                        val params =
                            (protocol as MultiSwitchFunction).getChannelToggleParams(
                                deviceId,
                                channelInfo.outlet
                            )
                        val status =
                            OperatorUtil.changeDeviceStatus(this@MultiPlugElectricityActivity, deviceId, params)

                    } catch (e: Exception) {
                        Log.d(TAG, "request status change fail : $e")
                    }
                }
            }
            recyclerView.adapter = adapter
            Log.d(TAG, "setupRecyclerView end")
            // Started only after the adapter exists, so the first emitted channel list has
            // somewhere to go.
            observeSwitchStatus()
        }


    }

    private fun initParams() {
        intent?.let { intent ->
            iconRes = intent.getIntExtra("icon", R.drawable.socket)
            // A missing extra becomes an empty string, which onCreate treats as blank.
            deviceId = intent.getStringExtra("deviceId") ?: ""
            Log.d(TAG, "onCreate: intent extras $deviceId")
        }
    }

    private fun initViews() {
        // 初始化 energy item
        energyItem = findViewById<CKTouchableItem>(R.id.touchable_energy).apply {
            setOnClickListener {
                navigateToEnergyDetails()
            }
            setLeftIconVisible(false)
            setRightDesc(getString(R.string.RECENT_WEEK))
            setTitle(getString(R.string.TOTAL))
        }

    }

    private fun initData() {
        // The device load and the history fetch run as separate coroutines, so neither waits for
        // the other. deviceEntity may still be null when the energy row is tapped, and then the
        // chart title falls back to "BACK".
        lifecycleScope.launch {
            loadDevice()
        }

        lifecycleScope.launch {
            fetchHistoryData()
        }

    }

    private suspend fun loadDevice() {
        // If the repository has no row for the id, nothing is stored and channelNum stays 1.
        val deviceEntity = DeviceRepository.getInstance(this).getDeviceById(deviceId) ?: return
        channelNum = (protocol as UIID130Protocol).size
        this@MultiPlugElectricityActivity.deviceEntity = deviceEntity

    }


    private fun observeSwitchStatus() {
        lifecycleScope.launch {
            // collectLatest cancels the block for the previous online status, and the inner scope
            // is a child of that block, so the earlier switch-flow collector stops before the new
            // one starts.
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { onlineStatus: DeviceStatusManager.OnlineStatus ->
                Log.d(TAG, "observeDeviceStatus: collectLatest")
                coroutineScope {
                    // getSwitchFlow may return null for a given status; then this block ends and
                    // nothing is collected until the next online status arrives.
                    val _flow = (protocol as SwitchFunction).getSwitchFlow(onlineStatus, deviceId)
                    _flow?.collectLatest {
                        Log.d(TAG, "observeSwitchStatus SwitchFlow: $it ")
                        // Each emission is cast to a list of channels and replaces the adapter's
                        // data.
                        adapter?.updateData(it as List<MultiSwitchFunction.SwitchChannel>)
                    }
                }
            }
        }





    }

    private fun updateChartData(eleData: Map<String, String>, protocol: ElectricityFunction) {
        val last7Days = CommonUtil.generateLast7Days()
        // Cleared first so that a repeat fetch, such as the one started from the energy row,
        // replaces the day sums instead of adding to them.
        _yValues.clear()

        for ((index, day) in last7Days.withIndex()) {
            // Each plug string holds consecutive fixed-width slices, one per day index. With a
            // slice count of 4, day index 2 reads characters 8 until 12. If a plug string is only
            // 10 long, it reads 8 until 10, and if it is 8 or shorter, that plug adds nothing for
            // the day.
            val start = index * protocol.getDataSliceCount()
            val allPlugData = mutableListOf<Float>()

            for ((key, value) in eleData) {
                val end = (start + protocol.getDataSliceCount()).coerceAtMost(value.length)
                if (start < end) {
                    val dayData = value.substring(start, end)
                    allPlugData.add(computedElectricityUsage(dayData).toFloat())
                }
            }
            // When no plug had data for this day, the empty sum gives 0f, so one value is still
            // added for every day.
            val sum = allPlugData.sum()
            _yValues.add(sum)
        }
    }

    private suspend fun fetchHistoryData() {
        Log.d(TAG, "fetchHistoryData begin: ")

        try {
            (protocol as ElectricityFunction).apply {
                val eleData = getKwh(this@MultiPlugElectricityActivity, deviceId)
                Log.d(TAG, "fetchHistoryData kwhData $eleData")

                eleData?.let {
                    updateChartData(it as Map<String, String>, this)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "Failed to fetch history data", e)
        }
    }

    private fun navigateToEnergyDetails() {
        // Logs the values from before this tap's refetch.
        Log.d(TAG, " navigateToEnergyDetails  $yValues")
        lifecycleScope.launch {
            try {
                // fetchHistoryData catches its own errors, so the overlay is dismissed on the
                // normal path even when the fetch fails. The catch below covers failures while
                // building the chart or starting the activity.
                GlobalLoading.show(this@MultiPlugElectricityActivity)
                fetchHistoryData()
                GlobalLoading.dismiss()

                // Empty only when no day values have been built, for example when every fetch so
                // far returned null or failed before the first day.
                val chartType = if (yValues.isEmpty()) {
                    ChartConstants.TYPE_EMPTY
                } else {
                    ChartConstants.TYPE_COLUMN
                }

                val deviceName =  deviceEntity?.name ?: "BACK"
                // The fragment is created only to produce its class name and argument bundle,
                // which CommonFragmentLoaderActivity receives as the FRAGMENT_CLASS and ARGS
                // extras.
                val fragment = ChartFragment.newInstance(

                    chartType,
                    deviceName,
                    "kWh",
                    yValues,
                    CommonUtil.generateLast7Days()

                )



                // 创建 Intent
                val intent = Intent(this@MultiPlugElectricityActivity, CommonFragmentLoaderActivity::class.java).apply {
                    // 传递 fragment 类名
                    putExtra("FRAGMENT_CLASS", fragment.javaClass.name)
                    // 传递 fragment 参数
                    putExtra("ARGS", fragment.arguments)
                }

                startActivity(intent)
            } catch (e: Exception) {
                GlobalLoading.dismiss()
                Log.d(TAG, "Failed to navigate to energy details", e)
            }
        }
    }

    /**
     * Decodes one slice. The first two characters are hex and form the whole part, the third is
     * one decimal digit, and the rest is parsed as decimal and appended. For "0A25", 0x0A gives
     * 10, then 2 and 5 follow, giving "10.25". An empty slice gives "0.00".
     */
    private fun computedElectricityUsage(electricityData: String): String {
        Log.d(TAG, "computedElectricityUsage: $electricityData")

        val lastByte = if (electricityData.isNotEmpty())
            electricityData.substring(0, 2).toInt(16)
        else 0

        val firstPoint = if (electricityData.length > 2)
            electricityData.substring(2, 3).toInt(10)
        else 0

        val secondPoint = if (electricityData.length > 3)
            electricityData.substring(3).toInt(10)
        else 0

        return "$lastByte.$firstPoint$secondPoint"
    }


}
