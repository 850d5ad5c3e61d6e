/*
 * Shows a detail screen for one illumination sensor, identified by the "deviceId" intent extra,
 * and plots its hourly illuminance history as a line chart or shows an empty placeholder. onCreate
 * binds the views before anything reads the lateinit fields, then starts a coroutine that loads
 * the device from the repository and fetches its history through the protocol built from the
 * device's uiId. The history is kept in serverData and converted into _yValues, which refreshUI
 * and updateChartUI then read. Any exception during fetching or chart setup falls back to the
 * empty view.
 */
package com.galrenex.nspanelpro.ui.details.illumination

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ChartHistoryFunction
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.galrenex.common.protocol.functions.SensorIlluminationFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.roundTo2
import com.veltaFen.R
import kotlinx.coroutines.launch

/**
 * Illumination Sensor Detail Activity
 */
class IlluminationSensorActivity : BaseDetailActivity() {

    companion object {
        private const val TAG = "IlluminationSensorActivity"
    }

    private lateinit var chartTitle: TextView
    private lateinit var emptyBlock: Empty
    private lateinit var chartWrapper: LinearLayout

    private lateinit var lineChartView: LineChartView
    private var deviceEntity: DeviceEntity? = null
    private lateinit var wrapper: LinearLayout
    private var serverData: IHistoryResponse? = null
    private var rootView: View? = null

    private val _yValues = mutableListOf<Float>()
    /**
     * Returns a new copy on every read, so the list handed to the chart is not changed by later
     * clear() calls in updateChartData or onDestroy.
     */
    private val yValues: List<Float> get() = _yValues.toList()

    // The same style map serves every screen type.
    private val commonStyles = mapOf(
        "chartWrapperMargin" to VersionViewStyle.MarginStyle(bottomDp = 6),
        "wrapperMinHeight" to 472,
    )

    /**
     * All three screen types share one map, so every style lookup gives the same result whatever
     * the screen type.
     */
    private val styleAdapter = UIAdapterMap(
        inch4 = commonStyles,
        landscape = commonStyles,
        portrait = commonStyles
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_detail_illumination_sensor)
        super.onCreate(savedInstanceState)
        rootView = window.decorView.findViewById(android.R.id.content)
        initParams()
        // A missing extra becomes "" in initParams, so the activity finishes here before any views
        // are bound or data is loaded.
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }
        // Must run before loadDeviceData and applyVersionStyles, because both later use lateinit
        // views set here.
        setupViews()
        loadDeviceData()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        applyVersionStyles()
    }

    private fun applyVersionStyles() {
        // A null lookup keeps the layout's own minimum height. Otherwise the value, 472, is passed
        // to dpToPxExt before it is applied.
        VersionUtils.getAdapterKey<Int>(styleAdapter, "wrapperMinHeight")?.let {
            wrapper.minimumHeight = UICoverUtils.dpToPxExt(it)
        }
        VersionUtils.getAdapterKey<VersionViewStyle.MarginStyle>(styleAdapter, "chartWrapperMargin")?.let {
            ViewStyleApplier.applyMarginStyle(chartWrapper, it)
        }
    }

    private fun initParams() {
        deviceId = intent.getStringExtra("deviceId") ?: ""
    }

    private fun setupViews() {
        chartTitle = findViewById(R.id.chartTitle)
        emptyBlock = findViewById(R.id.emptyBlock)
        chartWrapper = findViewById(R.id.chartWrapper)
        lineChartView = findViewById(R.id.lineChartView)
        wrapper = findViewById(R.id.wrapper)
        showEmptyView()
    }

    private fun loadDeviceData()  {
        lifecycleScope.launch {
            val repository = DeviceRepository.getInstance(this@IlluminationSensorActivity)
            val entity = repository.getDeviceById(deviceId)
            // If no device matches, the coroutine simply ends and the empty view shown by
            // setupViews stays on screen.
            entity?.let {
                deviceEntity = it
                fetchHistoryData()
            }
        }
    }

    private suspend fun  fetchHistoryData()   {
        try {
            val entity = deviceEntity ?: return
            // The hard cast throws if the protocol is not a ChartHistoryFunction. The catch below
            // handles it by showing the empty view.
            val pro = UIIDCommonConfig.createProtocol(entity.uiId) as ChartHistoryFunction
            serverData =
                pro.getHistoryData(this@IlluminationSensorActivity, entity.deviceId)
            // Both calls run inside the try, so the IllegalStateException from updateChartUI is
            // also caught and leads to the empty view.
            updateChartData()
            refreshUI()
            Log.d(TAG, "fetchHistoryData end")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch history data", e)
            showEmptyView()
        }
    }


    private fun updateChartData() {
        _yValues.clear()
        // A null response or missing illumination info gives an empty list, which refreshUI turns
        // into the empty view.
        val hourly = serverData?.illuminationInfo?.hourly ?: emptyList()
        // The order is reversed before plotting. For example, hourly [5, 12, 40] becomes [40, 12,
        // 5], and each value is then converted to Float and passed through roundTo2.
        _yValues.addAll(hourly.reversed().map { it.toFloat().roundTo2() })
    }

    private fun refreshUI() {
        if (yValues.isEmpty()) {
            showEmptyView()
            return
        }
        showChartView()
        updateChartUI()
    }


    private fun showEmptyView() {
        emptyBlock.visibility = View.VISIBLE
        chartWrapper.visibility = View.GONE
    }

    private fun showChartView() {
        emptyBlock.visibility = View.GONE
        chartWrapper.visibility = View.VISIBLE
    }

    private fun updateChartUI() {
        val pro =
            UIIDCommonConfig.createProtocol(uiid) as? SensorIlluminationFunction
                ?: throw IllegalStateException("$uiid protocol is not SensorIlluminationFunction!")
        val illuminationUnitStr = pro.getIlluminationUnit(
            DeviceStatusManager.OnlineStatus.Online,
            deviceId
        )
        chartTitle.text = getString(R.string.Illuminance) + illuminationUnitStr
        // These formatters truncate with toInt, so 12.9 is shown as "12". A null tooltip value is
        // shown as "--".
        lineChartView.setMinMaxValueFormatter { value -> value.toInt().toString() }
        lineChartView.setTooltipFormatter { value -> value?.toInt()?.toString() ?: "--" }
        lineChartView.setYAxisFormatTooltip { value -> value.toInt().toString() }
        lineChartView.setUnit(illuminationUnitStr.orEmpty())
        lineChartView.setData(yValues)
        lineChartView.setLineColor("#268AFF")

        // allHours supplies a label for every point, and showHours selects which of those labels
        // are displayed.
        val hourList = CommonUtil.getOneDayHourArr()
        lineChartView.setXLabels(hourList.allHours)
        lineChartView.setShowXLabels(hourList.showHours)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the cached history and chart values when the activity is destroyed.
        _yValues.clear()
        serverData = null
        Log.d(TAG, "onDestroy")
    }
}
