/*
 * Loads one device's stored record and asks a device-specific protocol object which air-quality
 * histories it can report. It then charts the hourly values of whichever history is selected.
 * Control runs from onCreate through loadDeviceData into the coroutine fetchHistoryData, which
 * builds the tabs, fetches the server response and then calls updateChartData and refreshUI. The
 * fetched response and the list of chart values are shared state: updateChartData fills the list
 * for the selected type, and refreshUI and updateChartUI read it back. The tabs must exist before
 * any selection is read, because both the data step and the styling step look up the type by the
 * selected tab position.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.api.GetAirQualityHistoryResponse
import com.galrenex.common.protocol.functions.AirQualityChartHistoryFunction
import com.galrenex.common.protocol.functions.AirQualityHistoryType
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.utils.WeatherUtil
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.roundTo2
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

import kotlinx.coroutines.launch

/**
 * Relies on deviceId and uiid from BaseDetailActivity; this class writes deviceId from the
 * launching intent and only reads uiid.
 */
class AirQualityChartsActivity : BaseDetailActivity() {
    
    // UI components
    private lateinit var rootView: View
    private lateinit var emptyBlock: Empty
    private lateinit var chartWrapper: LinearLayout
    private lateinit var tabContainer: TabLayoutContainer
    private lateinit var chartTitle: TextView
    private lateinit var lineChartView: LineChartView
    private lateinit var wrapper: LinearLayout
    
    // Data properties
    private val _yValues = mutableListOf<Float?>()
    /**
     * Each read returns a fresh copy, so the chart view receives a snapshot that later clear or
     * addAll calls on the backing list do not alter.
     */
    private val yValues: List<Float?> get() = _yValues.toList()
    /**
     * Stays null until getHistoryData returns; every read uses safe calls, so a null response
     * yields empty series rather than an exception.
     */
    private var serverData: GetAirQualityHistoryResponse? = null
    /**
     * Set only when the repository finds the device; fetchHistoryData returns early while it is
     * null.
     */
    private var deviceEntity: DeviceEntity? = null

    // History types shown as tabs; replaced by what the device protocol reports
    private var supportedHistoryTypes = listOf<AirQualityHistoryType>(
        AirQualityHistoryType.TEMP,
        AirQualityHistoryType.HUMI,
        AirQualityHistoryType.PM25,
        AirQualityHistoryType.TVOC,
    )
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated before super.onCreate; setupViews later looks up its views with
        // findViewById.
        setContentView(R.layout.activity_detail_temp_hum_charts)
        super.onCreate(savedInstanceState)
        rootView = window.decorView.findViewById(android.R.id.content)

        initParams()
        
        // A missing or blank extra ends the activity before any view lookup or repository query
        // runs.
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }
        
        setupViews()
        loadDeviceData()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        applyVersionStyles()
    }

    /**
     * One shared style set: a 6 dp top margin for the chart wrapper and a minimum wrapper height
     * of 472, converted from dp to pixels in applyVersionStyles.
     */
    private val commonStyles = mapOf(
        "chartWrapperMargin" to VersionViewStyle.MarginStyle(
            topDp = 6,
        ),
        "wrapperMinHeight" to 472
    )

    /**
     * The same map is given for inch4, landscape and portrait, so the key lookups return the same
     * values on each of those layouts.
     */
    private val StyleAdapter = UIAdapterMap(
        inch4 = commonStyles,
        landscape = commonStyles,
        portrait = commonStyles
    )



    /**
     * Each style is applied only when the lookup returns non-null, so a key missing from the
     * adapter leaves the layout's own value in place.
     */
    private fun applyVersionStyles() {

        val wrapperMinHeight: Int? = VersionUtils.getAdapterKey(StyleAdapter, "wrapperMinHeight")
        if (wrapperMinHeight != null) {
            wrapper.minimumHeight = UICoverUtils.dpToPxExt(wrapperMinHeight)
        }

        val chartWrapperMargin: VersionViewStyle.MarginStyle? = VersionUtils.getAdapterKey(StyleAdapter, "chartWrapperMargin")
        if (chartWrapperMargin != null) {
            ViewStyleApplier.applyMarginStyle(chartWrapper, chartWrapperMargin)
        }

    }

    /**
     * An absent extra becomes an empty string, which the blank check in onCreate then rejects.
     */
    private fun initParams() {
        val deviceId = intent.getStringExtra("deviceId") ?: ""

        this.deviceId = deviceId
    }


    private fun setupViews() {
        chartTitle = findViewById(R.id.chartTitle)
        emptyBlock = findViewById(R.id.emptyBlock)
        chartWrapper = findViewById(R.id.chartWrapper)
        lineChartView = findViewById(R.id.lineChartView)
        tabContainer = findViewById(R.id.tabContainer)
        wrapper = findViewById(R.id.wrapper)

        // Start in the empty state until data arrives
        showEmptyView()
    }

    /**
     * Shows one tab per supported history type when there is more than one; otherwise hides the tab bar.
     */
    private fun setupTabsIfNeeded() {
        // With exactly one type the bar is hidden and the chart shows that type. With zero types
        // the bar is also hidden, and updateChartData falls through to its empty branch.
        if (supportedHistoryTypes.size > 1) {
            tabContainer.visibility = View.VISIBLE

            // The loop index is the tab position, so position n maps back to
            // supportedHistoryTypes[n] in updateChartData and updateChartUI.
            supportedHistoryTypes.forEachIndexed { index, type ->
                val iconRes = when (type) {
                    AirQualityHistoryType.TEMP ->
                        com.veltaFen.R.drawable.tab_ic_tem
                    AirQualityHistoryType.HUMI ->
                        com.veltaFen.R.drawable.tab_ic_hum
                    AirQualityHistoryType.PM25 ->
                        com.veltaFen.R.drawable.tab_ic_pm25
                    AirQualityHistoryType.TVOC ->
                        com.veltaFen.R.drawable.tab_ic_tvoc
                }
                val tabText = when (type) {
                    AirQualityHistoryType.TEMP -> getString(R.string.TEMP_TITLE)
                    AirQualityHistoryType.HUMI -> getString(R.string.HUM_TITLE)
                    AirQualityHistoryType.PM25 -> "PM2.5"
                    AirQualityHistoryType.TVOC -> "TVOC"
                }

                val tabItem = TabItemView(this).apply {
                    setTabText(tabText)
                    setTabIcon(iconRes)
                    with(ViewExtensions) { setTabIconSize(28.dpToPx(), 28.dpToPx()) }
                    setTabTextSize(24f)
                }
                tabContainer.addTab(tabItem, index)
            }

            // Select the first tab by default
            tabContainer.setSelectedTab(0)
            
            // Each selection rebuilds the values for the new type and then switches between the
            // empty and chart views; before the history response arrives this yields empty series
            // and the empty view.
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

        // The coroutine is tied to the activity lifecycle; when no device matches, nothing more
        // happens and the empty view set in setupViews stays.
        lifecycleScope.launch {
            val device = DeviceRepository.getInstance(this@AirQualityChartsActivity).getDeviceById(deviceId)
            if (device != null) {
                deviceEntity = device
                fetchHistoryData()
            }
        }
    }
    
    /**
     * Any exception here, including a failed cast or a failed request, is caught and leaves the
     * empty view showing.
     */
    private suspend fun fetchHistoryData() {
        try {
            val device = deviceEntity ?: return
            // The cast throws if the protocol for this uiId does not implement the history
            // function, which the catch below turns into the empty view.
            val protocol = UIIDCommonConfig.createProtocol(device.uiId) as AirQualityChartHistoryFunction

            // Replaces the four default types; setupTabsIfNeeded reads this list, so it must be
            // assigned first.
            supportedHistoryTypes = protocol.getSupportedHistoryTypes(this, deviceId)

            // The supported types may differ per device, so the tabs are built now
            setupTabsIfNeeded()

            // Fetched after the tabs are built, so a tab tapped while this call is pending charts
            // nothing.
            serverData = protocol.getHistoryData(this, device.deviceId)

            val temperatureResult = serverData?.temperature?.hourly
            Log.d(TAG, "temperature hourly = $temperatureResult")

            val humidityResult = serverData?.humidity?.hourly
            Log.d(TAG, "humidity hourly = $humidityResult")


            val vocResult = serverData?.voc?.hourly
            Log.d(TAG, "voc hourly = $vocResult")

            val pm2Result = serverData?.pm2?.hourly
            Log.d(TAG, "pm2 hourly = $pm2Result")

            updateChartData()
            refreshUI()
            Log.d(TAG, "fetchHistoryData end")
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch history data", e)
            showEmptyView()
        }
    }

    /**
     * Picks the series for the selected type and converts temperatures when needed. It then stores
     * the values oldest first, with non-numeric entries kept as null gaps. Example: an hourly list
     * of 21.456, null reverses to null, 21.456 and maps to null followed by 21.456 passed through
     * roundTo2.
     */
    private fun updateChartData() {
        _yValues.clear()
        // With more than one type, the selected tab position indexes the list. Otherwise the only
        // type is used, or null for an empty list, which lands in the else branch.
        val currentType = if (supportedHistoryTypes.size > 1) {
            supportedHistoryTypes[tabContainer.currentSelectedPosition]
        } else {
            supportedHistoryTypes.firstOrNull()
        }
        val data = when (currentType) {
            AirQualityHistoryType.TEMP -> {
                // Server data is in Celsius
                val originalTempData = serverData?.temperature?.hourly ?: emptyList()
                Log.d(TAG, "\u539f\u59cb\u6e29\u5ea6\u6570\u636e: $originalTempData")
                
                // Convert to Fahrenheit when the device is set to Fahrenheit
                val protocol = UIIDCommonConfig.createProtocol(uiid)
                // Conversion happens only when the protocol implements UnitFunction and reports
                // exactly the unit string compared here; any other unit keeps the server values
                // unchanged.
                val temperatureData = if (protocol is UnitFunction && protocol.getUnit(deviceId) == "\u2109") {
                    Log.d(TAG, "\u68c0\u6d4b\u5230\u534e\u6c0f\u5ea6\u5355\u4f4d\uff0c\u5f00\u59cb\u8f6c\u6362")
                    // Each Celsius reading is converted separately. Null readings are kept as gaps.
                    originalTempData.map { celsiusTemp ->
                        celsiusTemp?.let { WeatherUtil.celsiusToFahrenheit(it).toFloat() }
                    }
                } else {
                    Log.d(TAG, "\u4f7f\u7528\u6444\u6c0f\u5ea6\u5355\u4f4d")
                    originalTempData
                }

                temperatureData

            }

            AirQualityHistoryType.HUMI -> {
                serverData?.humidity?.hourly ?: emptyList()
            }

            AirQualityHistoryType.PM25 -> {
                serverData?.pm2?.hourly ?: emptyList()
            }

            AirQualityHistoryType.TVOC -> {
                serverData?.voc?.hourly ?: emptyList()
            }

            else -> {
                emptyList()
            }
        }
        // Oldest value first; non-numeric entries stay as gaps
        val chartData = data.reversed()
            .map { dataValue ->
                when (dataValue) {
                    is Number -> dataValue.toFloat().roundTo2()
                    else -> null
                }
            }

        // The list was cleared at the start of this method, so it now holds only the current
        // type's values.
        _yValues.addAll(chartData)
        
    }
    
    private fun refreshUI() {
        // Only emptiness is checked, so a series made up entirely of null gaps still shows the
        // chart view.
        if (yValues.isEmpty()) {
            showEmptyView()
        } else {
            showChartView()
            updateChartUI()
        }
    }
    
    private fun showEmptyView() {
        emptyBlock.visibility = View.VISIBLE
        chartWrapper.visibility = View.GONE
    }
    
    private fun showChartView() {
        emptyBlock.visibility = View.GONE
        chartWrapper.visibility = View.VISIBLE
    }
    
    /**
     * Re-derives the selected type the same way as updateChartData, so both must keep the same
     * tab-to-type mapping.
     */
    private fun updateChartUI() {
        val currentType = if (supportedHistoryTypes.size > 1) {
            supportedHistoryTypes[tabContainer.currentSelectedPosition]
        } else {
            supportedHistoryTypes.firstOrNull()
        }
        // Unit, line color and title for the selected type
        val (unit, color, label) = when (currentType) {
            AirQualityHistoryType.TEMP -> {
                val protocol = UIIDCommonConfig.createProtocol(uiid)
                // The temperature unit comes from the device's UnitFunction when available, the
                // same source that decides the conversion, and otherwise falls back to a fixed
                // Celsius label.
                val currentUnit = if (protocol is UnitFunction) {
                    protocol.getUnit(deviceId)
                } else {
                    "(\u2103)"
                }
                
                Triple(currentUnit, "#F5CD52", getString(R.string.TEMP_TITLE))
            }
            AirQualityHistoryType.HUMI -> {
                Triple("(%RH)", "#268AFF", getString(R.string.HUM_TITLE))
            }
            AirQualityHistoryType.PM25 -> {
                Triple("(\u00b5g/m\u00b3)", "#F0A865", "PM2.5")
            }
            AirQualityHistoryType.TVOC -> {
                Triple("(\u00b5g/m\u00b3)", "#6A65F0", "TVOC")
            }
            else -> {
                Triple("", "#000000", "")
            }
        }
        
        // Title and unit are joined directly, so the unit strings carry their own parentheses; an
        // unmatched type leaves the title empty.
        chartTitle.text = "$label$unit"
        lineChartView.setUnit(unit)
        
        // Receives a copy of the values through the yValues getter.
        lineChartView.setData(yValues)

        lineChartView.setLineColor(color)
        
        // The full hour list labels every point position, while showHours chooses which of those
        // labels are drawn.
        val hours = CommonUtil.getOneDayHourArr()
        lineChartView.setXLabels(hours.allHours)

        lineChartView.setShowXLabels(hours.showHours)
    }
    

    
    /**
     * Maps positions 0 and 1 to the temperature and humidity titles and every other position to an
     * empty string, regardless of supportedHistoryTypes.
     */
    private fun getCurrentTabTitle(): String {
        return when (tabContainer.currentSelectedPosition) {
            0 -> getString(R.string.TEMP_TITLE)
            1 -> getString(R.string.HUM_TITLE)
            else -> ""
        }
    }


    /**
     * Drops the cached response and chart values after the base class's teardown has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        _yValues.clear()
        serverData = null
        Log.d(TAG, "onDestroy")
    }
    
    companion object {
        private const val TAG = "TempHumChartsActivity"
    }
}
