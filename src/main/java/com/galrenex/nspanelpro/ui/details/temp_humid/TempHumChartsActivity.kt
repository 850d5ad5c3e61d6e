/*
 * Shows a line chart of a device's hourly temperature or humidity history, with a tab strip when
 * the device reports more than one history type. onCreate reads the device id, binds views with
 * the empty view showing, applies the styles and starts loading in lifecycleScope. The device
 * entity is looked up, then the protocol for its uiId gives the supported types and the history
 * data; these fill supportedHistoryTypes and serverData. updateChartData turns the selected series
 * into _yValues, and refreshUI chooses between the empty view and the chart from that list.
 * Changing tabs re-runs those two steps on the stored serverData without fetching again.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import com.galrenex.nspanelpro.utils.UICoverUtils
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.ChartHistoryFunction
import com.galrenex.common.protocol.functions.HistoryType
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.utils.WeatherUtil
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.MarginStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.roundTo2
import com.veltaFen.R
import kotlinx.coroutines.launch

class TempHumChartsActivity : BaseDetailActivity() {
    companion object {
        private const val TAG = "TempHumChartsActivity"
    }

    private lateinit var lineChartView: LineChartView
    private lateinit var chartTitle: TextView
    private lateinit var tabContainer: TabLayoutContainer
    private lateinit var emptyBlock: Empty
    private lateinit var chartWrapper: LinearLayout


    /**
     * Holds the points of the series now shown; cleared and refilled by each updateChartData call,
     * and null entries are kept as gaps.
     */
    private val _yValues = mutableListOf<Float?>()
    /**
     * Returns a new copy on every read, so callers cannot change the backing list.
     */
    private val yValues: List<Float?> get() = _yValues.toList()

    private lateinit var wrapper: LinearLayout
    private var serverData: IHistoryResponse? = null
    private var deviceEntity: DeviceEntity? = null

    /**
     * Stays empty until the fetch succeeds; with zero or one entry no tabs are built and the first
     * entry, if any, is charted.
     */
    private var supportedHistoryTypes: List<HistoryType> = emptyList()

    private var rootView: View? = null

    /**
     * Style values read through VersionUtils.getAdapterKey; wrapperMinHeight is in dp and
     * chartWrapperMargin adds a 6 dp top margin.
     */
    private val StyleAdapter = UIAdapterMap(
        mapOf(
            "chartWrapperMargin" to MarginStyle(topDp = 6),
            "wrapperMinHeight" to 472,
        ),
        emptyMap(),
        emptyMap()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_detail_temp_hum_charts) // 必须在super.onCreate()前设置
        super.onCreate(savedInstanceState)

        // Kept for reference only; nothing below in this class reads rootView again.
        rootView = this.window.decorView.findViewById(android.R.id.content)
        // deviceId must be set before the blank check below and before loadDeviceData uses it.
        initParams()

        // 参数校验
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }

        setupViews()
        loadDeviceData() // 初始加载设备数据
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs after setupViews because it writes to wrapper and chartWrapper, which are lateinit
        // and bound there.
        applyVersionStyles()
    }

    private fun applyVersionStyles() {
        // 处理 Card 高度
        VersionUtils.getAdapterKey<Int>(StyleAdapter, "wrapperMinHeight")?.let { height ->
            wrapper.minimumHeight = UICoverUtils.dpToPxExt(height)
        }

        VersionUtils.getAdapterKey<MarginStyle>(StyleAdapter, "chartWrapperMargin")?.let { marginStyle ->
            ViewStyleApplier.applyMarginStyle(chartWrapper, marginStyle)
        }
    }

    private fun initParams() {
        // A missing extra becomes an empty string, which onCreate then treats as invalid and
        // closes the screen.
        deviceId = intent.getStringExtra("deviceId") ?: ""
    }

    private fun setupViews() {
        chartTitle = findViewById(R.id.chartTitle)
        emptyBlock = findViewById(R.id.emptyBlock)
        chartWrapper = findViewById(R.id.chartWrapper)
        lineChartView = findViewById(R.id.lineChartView)
        tabContainer = findViewById(R.id.tabContainer)
        wrapper = findViewById(R.id.wrapper)

        // The chart stays hidden until data arrives, so an unknown device or a failed fetch leaves
        // this view in place.
        showEmptyView() // 默认显示空视图
    }


    /**
     * Tabs are added in the order of supportedHistoryTypes, so a tab's position is the index that
     * updateChartData and updateChartUI use to find its type.
     */
    private fun setupTabsIfNeeded() {
        if (supportedHistoryTypes.size > 1) {
            tabContainer.visibility = View.VISIBLE

            supportedHistoryTypes.forEachIndexed { index, type ->
                val iconRes = when (type) {
                    HistoryType.TEMP -> com.veltaFen.R.drawable.tab_ic_tem
                    HistoryType.HUMI -> com.veltaFen.R.drawable.tab_ic_hum
                    else -> R.drawable.tab_ic_tem
                }

                val tabText = when (type) {
                    HistoryType.TEMP -> getString(R.string.TEMP_TITLE)
                    HistoryType.HUMI -> getString(R.string.HUM_TITLE)
                    else -> getString(R.string.TEMP_TITLE)
                }

                TabItemView(this).apply {
                    setTabText(tabText)
                    setTabIcon(iconRes)
                    tabContainer.addTab(this, index)
                }
            }

            // The listener is set after this first selection; later selections rebuild the chart
            // from the stored serverData.
            tabContainer.setSelectedTab(0)
            tabContainer.setOnTabSelectedListener(object : TabSelectionListener {
                override fun onTabSelected(position: Int, tab: TabItemView) {
                    updateChartData()
                    refreshUI()
                }
            })
        } else {
            tabContainer.visibility = View.GONE
        }
    }

    private fun loadDeviceData() {
        lifecycleScope.launch {
            val deviceDao = DeviceRepository.getInstance(this@TempHumChartsActivity)
            // If no device has this id, nothing more runs and the empty view stays.
            deviceDao.getDeviceById(deviceId)?.let {
                deviceEntity = it
                fetchHistoryData()  // 直接在launch内调用
            }
        }
    }

    private suspend fun fetchHistoryData() {
        val entity = deviceEntity ?: return  // 确保deviceEntity有值
        try {
            // A protocol that is not a ChartHistoryFunction throws here; the catch below logs it
            // and shows the empty view.
            val protocol = UIIDCommonConfig.createProtocol(entity.uiId) as ChartHistoryFunction

            supportedHistoryTypes = protocol.getSupportedHistoryTypes(this, deviceId)
            // Tabs must exist before updateChartData reads currentSelectedPosition when there is
            // more than one type.
            setupTabsIfNeeded()
            serverData = protocol.getHistoryData(this, entity.deviceId)
            updateChartData()
            refreshUI()
            Log.d(TAG, "fetchHistoryData end")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch history data", e)
            showEmptyView() // 错误时显示空视图
        }
    }

    private fun updateChartData() {
        _yValues.clear()

        // With two or more types the selected tab picks the series; otherwise the only type is
        // used, or null when there are none.
        val historyType = if (supportedHistoryTypes.size > 1) {
            supportedHistoryTypes[tabContainer.currentSelectedPosition]
        } else {
            supportedHistoryTypes.firstOrNull()
        }

        val dataPoints = when (historyType) {
            HistoryType.TEMP -> {
                // A missing history or a null hourly list becomes an empty list, which refreshUI
                // then shows as the empty view.
                serverData?.tempHistory?.hourly.orEmpty().also {
                    Log.d("TempHumChartsActivity", "原始温度数据: $it")
                }.let { rawData ->
                    // 检测温度单位
                    val protocol = UIIDCommonConfig.createProtocol(uiid)
                    // Only temperature is converted, and only when the unit reported for this
                    // device is "℉". Null hourly entries are kept as gaps on both paths, so the
                    // two units give lists of the same length.
                    if (protocol is UnitFunction && protocol.getUnit(deviceId) == "℉") {
                        Log.d("TempHumChartsActivity", "检测到华氏度单位，开始转换")
                        // 转换为华氏度
                        rawData.map { it?.let { Celsius ->
                            WeatherUtil.celsiusToFahrenheit(Celsius).toFloat()
                        }}
                    } else {
                        Log.d("TempHumChartsActivity", "使用摄氏度单位")
                        rawData // 保持摄氏度数据不变
                    }
                }
            }
            HistoryType.HUMI -> serverData?.humHistory?.hourly.orEmpty()
            else -> return
        }
            .reversed()
            .map {
                it?.let {
                    // Every non-null value is rounded with roundTo2; null entries stay null.
                    it.toFloat().roundTo2()
                }
            }

        _yValues.addAll(dataPoints)
    }

    private fun refreshUI() {
        // An all-null list is not empty, so it still goes to the chart rather than to the empty
        // view.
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
        // Uses the same selection rule as updateChartData, so the unit and colour match the series
        // that was just loaded.
        val historyType = if (supportedHistoryTypes.size > 1) {
            supportedHistoryTypes[tabContainer.currentSelectedPosition]
        } else {
            supportedHistoryTypes.firstOrNull()
        }

        val (unit, color, title) = when (historyType) {
            HistoryType.TEMP -> {
                val protocol = UIIDCommonConfig.createProtocol(uiid)
                // The unit comes from the protocol here, which matches the check in
                // updateChartData that decides whether values were converted to ℉.
                if (protocol is UnitFunction){
                    Triple(
                        protocol.getUnit(deviceId),
                        "#F5CD52",
                        getString(R.string.TEMP_TITLE)
                    )
                }else{
                    Triple(
                        "℃",
                        "#F5CD52",
                        getString(R.string.TEMP_TITLE)
                    )
                }
            }
            HistoryType.HUMI -> Triple(
                "%RH",
                "#268AFF",
                getString(R.string.HUM_TITLE)
            )
            else -> Triple("", "#000000", "")
        }

        // The unit is added straight after the title with no separator.
        chartTitle.text = title + unit
        lineChartView.apply {
            setUnit(unit)
            setData(yValues)
            setLineColor(color)
            // The x labels come from a fixed one-day hour array, not from the number of data
            // points.
            val timeArr = CommonUtil.getOneDayHourArr()
            setXLabels(timeArr.allHours)
            setShowXLabels(timeArr.showHours)
        }
    }

    private fun getCurrentTabTitle(): String {
        // Works from the tab position alone and not through supportedHistoryTypes, so it gives the
        // right title only when the tabs are ordered temperature then humidity.
        return when (tabContainer.currentSelectedPosition) {
            0 -> getString(R.string.TEMP_TITLE)

            1 -> getString(R.string.HUM_TITLE)

            else -> ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the stored series and response so that nothing holds them after the screen is
        // closed.
        _yValues.clear()
        serverData = null
        Log.d(TAG, "onDestroy")
    }
}
