/*
 * Shows a device's hourly illuminance as a line chart, or an empty block when there is nothing to
 * plot. onCreate builds the protocol from the "uiId" extra, binds the views in their empty state,
 * and then starts one coroutine. That coroutine fetches hourly data, keeps it in serverData, turns
 * it into _yValues and switches between the empty block and the chart. setupView must run before
 * loadDeviceData, because the refresh steps use the lateinit views.
 */
package com.galrenex.nspanelpro.ui.details.sensor

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.protocol.api.IlluminationInfo
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeviceChartActivity : BaseDetailActivity() {

    private lateinit var protocol:InfoShowCardFunction

    private lateinit var chartTitle: TextView
    private lateinit var chartWrapper: LinearLayout
    private lateinit var emptyBlock: LinearLayout
    private lateinit var lineChartView: LineChartView
    private var serverData: IlluminationInfo? = null

    /**
     * The two style maps differ only in chartWrapper height (330 vs 358). If inchHandler yields
     * null, the map is empty and no style is applied.
     */
    private val versionStyles = VersionUtils.inchHandler(
        {
            mapOf(
                "chartWrapper" to listOf(
                    VersionViewStyle.LayoutSizeStyle(height = 330f)
                )
            )
        },
        {
            mapOf(
                "chartWrapper" to listOf(
                    VersionViewStyle.LayoutSizeStyle(height = 358f)
                )
            )
        }
    ) ?: emptyMap()

    private val _yValues = mutableListOf<Float?>()
    /**
     * toList returns a fresh snapshot, so the list handed to the chart is not changed by a later
     * clear of _yValues.
     */
    private val yValues: List<Float?> get() = _yValues.toList()

    private val coroutinesJobList = mutableListOf<Job>()

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_device_chart)
        super.onCreate(savedInstanceState)
        // A missing extra gives uiId 0. If the protocol made for that id is not an
        // InfoShowCardFunction, the cast throws here.
        val uiId = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiId) as InfoShowCardFunction

        clearCoroutinesJobList()
        setupView()
        loadDeviceData()
    }

    private fun setupView() {
        chartTitle = findViewById(R.id.chartTitle)
        emptyBlock = findViewById(R.id.emptyBlock)
        chartWrapper = findViewById(R.id.chartWrapper)
        // The style is applied only when the map has a "chartWrapper" entry.
        chartWrapper.let { v ->
            versionStyles["chartWrapper"]?.let { ViewStyleApplier.applyStyles(v, it) }
        }
        lineChartView = findViewById(R.id.lineChartView)
        // The screen stays in its empty state until loaded data proves there is something to plot.
        showEmptyView()
    }

    private fun showEmptyView() {
        emptyBlock.visibility = View.VISIBLE
        chartWrapper.visibility = View.GONE
    }

    private fun showChartView() {
        emptyBlock.visibility = View.GONE
        chartWrapper.visibility = View.VISIBLE
    }


    private fun loadDeviceData() {
        lifecycleScope.launch {
            try {
                val resultMap = protocol.getChartSourceData(
                    this@DeviceChartActivity,
                    InfoShowCardFunction.ChartDataType.HOURLY,
                    deviceId
                )
                // A null result becomes an empty map. serverData then stays null, no values are
                // built, and refreshUI shows the empty block.
                val processedResult = resultMap?:emptyMap()
                Log.d(TAG, "loadDeviceData resultMap: $processedResult")
                setServerData(processedResult)
                updateChartData()

                refreshUI()
                Log.d(TAG, "fetchHistoryData end")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch history data", e)
                showEmptyView()
            }
        }
    }

    private fun setServerData(processedResult: Map<*, *>) {
        // Data is kept only for the "lightType" type. If "illuminationInfo" is absent or of
        // another type, the cast throws, and loadDeviceData's catch handles it.
        if (processedResult.containsKey("type") && processedResult["type"] == "lightType") {
            serverData = processedResult["illuminationInfo"] as IlluminationInfo
        }
    }

    private fun updateChartData() {
        // The list is cleared first, so an early return below leaves it empty and refreshUI shows
        // the empty block.
        _yValues.clear()
        val rawList = serverData?.hourly ?: emptyList<Int>()
        // Skip lists that are empty or contain only nulls
        val isEmpty = rawList.isEmpty() || rawList.all { it == null }
        if(isEmpty){
            Log.w(TAG, "空数据不处理: $rawList")
            return
        }
        Log.w(TAG, "updateChartData currentData: $rawList")
        // Order is reversed and nulls keep their places. For example, hourly [5, null, 12] becomes
        // [12f, null, 5f].
        _yValues.addAll(rawList.reversed().map { (it as? Number)?.toFloat() })
    }

    private fun refreshUI() {
        // An empty list here means no usable data, so the chart is hidden.
        if (yValues.isEmpty()) {
            showEmptyView()
            return
        }
        showChartView()
        updateChartUI()
    }

    private fun updateChartUI() {
        // Title, unit and line colour are fixed to illuminance in Lux.
        chartTitle.text = getString(R.string.Illuminance) + "(Lux)"
        lineChartView.setUnit("Lux")
        lineChartView.setData(yValues)
        lineChartView.setLineColor("#268AFF")
        // The x-axis labels come from CommonUtil's one-day hour config rather than from the data.
        val chartValueConfig = CommonUtil.getOneDayHourArr()
        lineChartView.setXLabels(chartValueConfig.allHours)
        lineChartView.setShowXLabels(chartValueConfig.showHours)
    }

    /**
     * Cancels every tracked job and empties the list; on an empty list it does nothing.
     */
    private fun clearCoroutinesJobList() {
        for (job in coroutinesJobList) {
            job.cancel()
        }
        coroutinesJobList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearCoroutinesJobList()
    }

    companion object {
        const val TAG = "DeviceChartActivity"
    }
}
