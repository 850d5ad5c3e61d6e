/*
 * Shows a weather station device's current readings in a grid of cards and opens an hourly history
 * chart screen on request. onCreate sets the layout, binds the views, picks two or three grid
 * columns from the screen width, wires the history tap, and then starts a coroutine that renders a
 * one-shot snapshot followed by every update from the protocol's flow. Tapping history fetches
 * hourly usage data over HTTP, converts each series (scaling, unit conversion, reversal), turns
 * the series into chart tabs, and passes a TabChartFragment's class name and arguments to
 * CommonFragmentLoaderActivity. Every coroutine launched here is tracked in one list and cancelled
 * in onDestroy.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.GridLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.HistoryParsedData
import com.galrenex.common.protocol.api.GetDeviceUsageDataRequest
import com.galrenex.common.protocol.api.PressureHistory
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.PressureUnit
import com.galrenex.common.protocol.uiids.UIID1779Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.PressureUtil
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ChartFragment
import com.galrenex.nspanelpro.ui.details.common.TabChartFragment
import com.galrenex.nspanelpro.ui.details.common.TabConfig
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.ColumnChartUIConfig
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class WeatherStationDetailActivity : BaseDetailActivity() {

    companion object {
        private const val TAG = "WeatherStationDetail"
        /**
         * Width threshold in dp. Screens at least this wide get three card columns and narrower
         * ones get two.
         */
        private const val WIDE_SCREEN_DP = 600f
    }

    /**
     * Resolved lazily from uiid on first use. It is null when createProtocol returns anything
     * other than a UIID1779Protocol, and then observeData renders nothing because of the safe
     * calls.
     */
    private val protocol: UIID1779Protocol? by lazy {
        UIIDCommonConfig.createProtocol(uiid) as? UIID1779Protocol
    }

    private lateinit var gridCards: GridLayout
    private lateinit var valueTemp: TextView
    private lateinit var unitTemp: TextView
    private lateinit var valueHum: TextView
    private lateinit var valuePressure: TextView
    private lateinit var unitPressure: TextView
    private lateinit var valueIllumination: TextView
    private lateinit var valueUv: TextView
    private lateinit var unitUv: TextView
    private lateinit var valueWindDirection: TextView
    private lateinit var valueWindSpeed: TextView
    private lateinit var labelWindDirection: TextView
    private lateinit var labelWindSpeed: TextView
    private lateinit var historyItem: CKTouchableItem

    /**
     * Holds the observer job and one job per history tap, so it grows with each tap until
     * onDestroy cancels and clears it.
     */
    private val coroutinesJobList = mutableListOf<Job>()

    /**
     * Three style maps, each pairing a "chartConfig" (width to height pair plus column-chart label
     * settings) with an "emptyConfig" height. The first two are 270 wide with heights 270 and 250,
     * and the third is 630 by 400 with default label settings. The whole adapter is passed
     * unchanged to TabChartFragment.newInstance.
     */
    private val styleAdapter = UIAdapterMap(
        mapOf(
            "chartConfig" to (270 to 270).let { sizeStyle ->
                ChartFragment.UIConfigMapData(
                    sizeStyle.first,
                    sizeStyle.second,
                    ColumnChartUIConfig(
                        xLabelFontSize = UICoverUtils.dpToPxExt(24f),
                        xLabelBottom = UICoverUtils.dpToPxExt(32f),
                        xLabelHeight = UICoverUtils.dpToPxExt(42f)
                    )
                )
            },
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(
                height = 240.0f
            )
        ),
        mapOf(
            "chartConfig" to (270 to 250).let { sizeStyle ->
                ChartFragment.UIConfigMapData(
                    sizeStyle.first,
                    sizeStyle.second,
                    ColumnChartUIConfig(
                        xLabelFontSize = UICoverUtils.dpToPxExt(24f),
                        xLabelBottom = UICoverUtils.dpToPxExt(99f),
                        xLabelHeight = UICoverUtils.dpToPxExt(42f)
                    )
                )
            },
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(
                height = 258.0f
            )
        ),
        mapOf(
            "chartConfig" to (630 to 400).let { sizeStyle ->
                ChartFragment.UIConfigMapData(
                    sizeStyle.first,
                    sizeStyle.second,
                    ColumnChartUIConfig()
                )
            },
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(
                height = 258.0f
            )
        ),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing the same constant as value and mask turns on just the hardware-acceleration flag
        // and leaves the other window flags as they are.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_weather_station_detail)
        // The layout is set before the base class's onCreate runs, so it is already in place by
        // then.
        super.onCreate(savedInstanceState)
        // Must run before applyResponsiveColumns, renderCardData and the click listener, because
        // those read the lateinit views. Reading one before assignment throws
        // UninitializedPropertyAccessException.
        initViews()
        applyResponsiveColumns()
        initListeners()
        observeData()
    }

    private fun applyResponsiveColumns() {
        val metrics = resources.displayMetrics
        // Converts pixels to dp. For example, 1280 px at density 2.0 is 640 dp, which gives 3
        // columns, and 1024 px at density 2.0 is 512 dp, which gives 2.
        val widthDp = metrics.widthPixels / metrics.density
        gridCards.columnCount = if (widthDp >= WIDE_SCREEN_DP) 3 else 2
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every tracked job, whether it is still running or already finished, and empties
        // the list.
        coroutinesJobList.forEach { job -> job.cancel() }
        coroutinesJobList.clear()
    }

    private fun initViews() {
        gridCards = findViewById(R.id.gridCards)
        valueTemp = findViewById(R.id.valueTemp)
        unitTemp = findViewById(R.id.unitTemp)
        valueHum = findViewById(R.id.valueHum)
        valuePressure = findViewById(R.id.valuePressure)
        unitPressure = findViewById(R.id.unitPressure)
        valueIllumination = findViewById(R.id.valueIllumination)
        valueUv = findViewById(R.id.valueUv)
        unitUv = findViewById(R.id.unitUv)
        valueWindDirection = findViewById(R.id.valueWindDirection)
        labelWindDirection = findViewById(R.id.labelWindDirection)
        labelWindSpeed = findViewById(R.id.labelWindSpeed)
        // The localized label texts get a trailing colon appended in code.
        labelWindDirection.text = "${getString(R.string.WIND_DIRECTION)}:"
        labelWindSpeed.text = "${getString(R.string.WIND_SPEED)}:"
        valueWindSpeed = findViewById(R.id.valueWindSpeed)
        historyItem = findViewById(R.id.touchableHistory)
    }

    private fun initListeners() {
        historyItem.setOnClickListener {
            toHistoryScreen()
        }
    }

    private fun observeData() {
        coroutinesJobList.add(lifecycleScope.launch {
            // The initial snapshot is drawn first so the cards show values before the flow emits.
            // A null result, or a result that is not a Map, is skipped.
            protocol?.getCardInitShowInfo(this@WeatherStationDetailActivity, deviceId)?.let {
                val initMap = it as? Map<*, *>
                if (initMap != null) {
                    renderCardData(initMap)
                }
            }
            // The online status is read once, when the coroutine starts, and is not refreshed
            // while the flow is being collected.
            val onlineStatus = DeviceStatusManager.getOnlineStatus(DeviceStatusManager.getDeviceStatus(deviceId))
            // collectLatest would cancel an unfinished block when a new value arrives, but
            // renderCardData does not suspend, so each render finishes. The coroutine stays
            // suspended here until the flow ends or the job is cancelled.
            protocol?.getCardShowInfo(
                this@WeatherStationDetailActivity,
                onlineStatus,
                deviceId
            )?.collectLatest { data ->
                renderCardData(data)
            }
        })
    }

    /**
     * Each card falls back to "--" when its key is missing or has the wrong type. Temperature and
     * humidity must be Strings, pressure and illumination accept any value through toString, uv
     * any Number, windDirection only a Float, and windSpeed only an Int. A Double direction or a
     * Long speed therefore shows "--". The pressure unit label is set to "hPa" here whatever the
     * device's pressure unit.
     */
    internal fun renderCardData(data: Map<*, *>) {
        valueTemp.text = data["temperature"] as? String ?: "--"
        unitTemp.text = data["temperatureUnit"] as? String ?: "°C"
        valueHum.text = data["humidity"] as? String ?: "--"
        valuePressure.text = data["pressure"]?.toString() ?: "--"
        unitPressure.text = "hPa"
        valueIllumination.text = data["illumination"]?.toString() ?: "--"
        val uvVal = data["uv"] as? Number
        if (uvVal != null) {
            valueUv.text = uvVal.toString()
            // toInt truncates the value, so 5.9 becomes 5 and is labelled UV_MEDIUM.
            unitUv.text = getUvLevelLabel(uvVal.toInt())
        } else {
            valueUv.text = "--"
            unitUv.text = ""
        }
        val windDir = data["windDirection"] as? Float
        valueWindDirection.text = windDir?.let { getCompassDirection(it) } ?: "--"
        // For example, an Int 3 shows "3m/s".
        valueWindSpeed.text = if (data["windSpeed"] is Int) {
            "${data["windSpeed"]}m/s"
        } else "--"
    }

    /**
     * The double modulo maps negative angles into range. For example, -30 becomes -30 + 360 = 330,
     * which matches NW. The branches are tested in order, so a shared boundary such as 22.5 or
     * 67.5 goes to the earlier sector (N and NE). NaN or infinite input stays NaN, matches no
     * range and returns "".
     */
    private fun getCompassDirection(degrees: Float): String {
        // Normalize to the range [0, 360)
        val d = ((degrees % 360f) + 360f) % 360f

        return when {
            d in 0.0f..22.5f || d in 337.5f..360.0f -> getString(R.string.WIND_DIR_N)
            d in 22.5f..67.5f -> getString(R.string.WIND_DIR_NE)
            d in 67.5f..112.5f -> getString(R.string.WIND_DIR_E)
            d in 112.5..157.5 -> getString(R.string.WIND_DIR_SE)
            d in 157.5..202.5 -> getString(R.string.WIND_DIR_S)
            d in 202.5..247.5 -> getString(R.string.WIND_DIR_SW)
            d in 247.5..292.5 -> getString(R.string.WIND_DIR_W)
            d in 292.5..337.5 -> getString(R.string.WIND_DIR_NW)
            else -> ""
        }
    }

    /**
     * Integer bands. For example, 7 is UV_HIGH, 10 is UV_VERY_HIGH, and anything above 10 falls to
     * the else branch.
     */
    private fun getUvLevelLabel(uv: Int): String {
        return when (uv) {
            in 0..2 -> getString(R.string.UV_LOW)
            in 3..5 -> getString(R.string.UV_MEDIUM)
            in 6..7 -> getString(R.string.UV_HIGH)
            in 8..10 -> getString(R.string.UV_VERY_HIGH)
            else -> getString(R.string.UV_EXTREMELY_HIGH)
        }
    }

    private fun toHistoryScreen() {
        // The fragment instance is built only to carry its class name and arguments, and
        // CommonFragmentLoaderActivity receives those two extras. A null fragment means the
        // failure was already reported, so nothing starts. An exception from startActivity is
        // logged.
        coroutinesJobList.add(lifecycleScope.launch {
            try {
                val fragment = buildHistoryFragment()
                if (fragment != null) {
                    val intent = Intent(this@WeatherStationDetailActivity, CommonFragmentLoaderActivity::class.java)
                    intent.putExtra("FRAGMENT_CLASS", fragment::class.java.name)
                    intent.putExtra("ARGS", fragment.arguments)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                Log.e(TAG, "toHistoryScreen error", e)
            }
        })
    }

    /**
     * The loading indicator is shown first and dismissed on both paths. The success path dismisses
     * it just before returning the fragment. Any exception, including an unsuccessful response
     * turned into IllegalStateException, reaches the catch, which is followed by dismissal, an
     * error toast and a null return.
     */
    private suspend fun buildHistoryFragment(): TabChartFragment? {
        try {
            GlobalLoading.show(this)
            val request = GetDeviceUsageDataRequest(
                context = this,
                deviceId = deviceId,
                dateType = InfoShowCardFunction.ChartDataType.HOURLY.value
            )
            val response = HttpClient.getInstance().execute(request)
            if (!response.isSuccess) {
                // Uses the response's error message, or "unknown error" when there is none.
                throw IllegalStateException(response.exceptionOrNull()?.message ?: "unknown error")
            }
            // data may be null. Temperature and humidity entries are still added (with empty
            // lists), while pressure and illumination are added only when their histories exist.
            val data = response.getOrNull()
            val hours = DateTimeUtil.getPrevious24Hours()
            // A unit code of 1 selects Fahrenheit or mmHg, and any other value, including a
            // missing one, selects Celsius or hPa.
            val isFahrenheit = statusTempUnit() == 1
            val usePressure = statusPressureUnit() == 1
            val parsedDataList = mutableListOf<HistoryParsedData>()

            parsedDataList.add(
                HistoryParsedData(
                    "temperature",
                    formatTemperatureHourly(data?.tempHistory?.hourly, isFahrenheit)
                )
            )

            parsedDataList.add(
                HistoryParsedData(
                    "humidity",
                    formatScaledHourly(data?.humHistory?.hourly, 100f)
                )
            )

            data?.pressureHistory?.let {
                parsedDataList.add(
                    HistoryParsedData(
                        "pressure",
                        formatPressureHourly(it, usePressure)
                    )
                )
            }

            data?.illuminationInfo?.hourly?.let {
                parsedDataList.add(
                    HistoryParsedData(
                        "illumination",
                        formatHourly(it)
                    )
                )
            }

            // Each dataType is added at most once, so each firstOrNull below finds either that
            // entry or nothing. Tabs appear in the order temperature, humidity, pressure,
            // illumination.
            val parsedDataMapping = parsedDataList.toList()
            // Hour values become zero-padded labels. For example, 7 gives "07:00".
            val chartHours = hours.map { "${it.toString().padStart(2, '0')}:00" }
            // The thinned result becomes the visible x labels, while allXLabels keeps every hour
            // label.
            val rawHoursList = CommonUtil.calculateShowHours(chartHours, 4)
            val tempUnit = if (isFahrenheit) "°F" else "°C"
            // pressureUnit.value supplies the unit text on the pressure tab, matching the
            // conversion done in formatPressureHourly.
            val pressureUnit = if (usePressure) PressureUnit.MmHg else PressureUnit.HPa
            val tabConfigs = mutableListOf<TabConfig>()

            parsedDataMapping.firstOrNull { item -> item.dataType == "temperature" }?.let {
                tabConfigs.add(
                    TabConfig(
                        title = getString(R.string.TEMP_TITLE),
                        iconRes = R.drawable.tab_ic_tem,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#C095FF",
                        unit = tempUnit,
                        yValues = it.data,
                        xLabels = rawHoursList,
                        allXLabels = chartHours
                    )
                )
            }

            parsedDataMapping.firstOrNull { item -> item.dataType == "humidity" }?.let {
                tabConfigs.add(
                    TabConfig(
                        title = getString(R.string.HUM_TITLE),
                        iconRes = R.drawable.tab_ic_hum,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#00FFE9",
                        unit = "%RH",
                        yValues = it.data,
                        xLabels = rawHoursList,
                        allXLabels = chartHours
                    )
                )
            }

            parsedDataMapping.firstOrNull { item -> item.dataType == "pressure" }?.let {
                tabConfigs.add(
                    TabConfig(
                        title = getString(R.string.PRESSURE),
                        iconRes = R.drawable.tab_ic_pressure,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#9E8BFE",
                        unit = pressureUnit.value,
                        yValues = it.data,
                        xLabels = rawHoursList,
                        allXLabels = chartHours
                    )
                )
            }

            parsedDataMapping.firstOrNull { item -> item.dataType == "illumination" }?.let {
                tabConfigs.add(
                    TabConfig(
                        title = getString(R.string.Illuminance),
                        iconRes = R.drawable.bright_light,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#FFD54A",
                        unit = "lx",
                        yValues = it.data,
                        xLabels = rawHoursList,
                        allXLabels = chartHours
                    )
                )
            }

            val updatedTabs = tabConfigs.toList()
            GlobalLoading.dismiss()
            return TabChartFragment.newInstance(
                headerTitle = deviceName,
                tabConfigs = updatedTabs,
                // A single tab needs no underline, as on the other chart pages.
                hiddenUnderline = updatedTabs.size <= 1,
                styleAdapter = styleAdapter
            )
        } catch (e: Exception) {
            Log.e(TAG, "buildHistoryFragment error", e)
        }
        // Reached only after the catch, because the try block either returns or throws.
        GlobalLoading.dismiss()
        GlobalToasty.getInstance(this).showError(getString(R.string.OPERATE_FAILED))
        return null
    }

    private fun statusTempUnit(): Int {
        val unit = DeviceStatusManager.getStatusProperty(deviceId, "tempUnit")
        // Any value type is read through its string form. For example, 1 or "1" gives 1, while 1.0
        // becomes "1.0", fails toIntOrNull and gives 0.
        return unit?.toString()?.toIntOrNull() ?: 0
    }

    private fun statusPressureUnit(): Int {
        val unit = DeviceStatusManager.getStatusProperty(deviceId, "pressureUnit")
        return unit?.toString()?.toIntOrNull() ?: 0
    }

    /**
     * Values arrive in hundredths of a degree. For example, 2350 gives 23.5 °C, or 23.5 × 1.8 + 32
     * = 74.3 °F. Null points stay null as gaps, the series order is reversed, and a null list
     * gives an empty list.
     */
    private fun formatTemperatureHourly(data: List<Double?>?, toFahrenheit: Boolean): List<Float?> {
        return data?.map { value ->
            value?.let {
                val c = it.toFloat() / 100f
                if (toFahrenheit) c * 1.8f + 32f else c
            }
        }?.asReversed() ?: emptyList()
    }

    /**
     * For example, humidity 4520 with scale 100 gives 45.2.
     */
    private fun formatScaledHourly(data: List<Double?>?, scale: Float): List<Float?> {
        return data?.map { value ->
            value?.let { it.toFloat() / scale }
        }?.asReversed() ?: emptyList()
    }

    /**
     * Illumination values are used unscaled, with the same null handling and reversal as the other
     * series.
     */
    private fun formatHourly(data: List<Double?>?): List<Float?> {
        return data?.map { value ->
            value?.let { it.toFloat() }
        }?.asReversed() ?: emptyList()
    }

    private fun formatPressureHourly(
        pressureHistory: PressureHistory?,
        useMmHg: Boolean
    ): List<Float?> {
        return pressureHistory?.hourly?.map { value ->
            value?.let {
                // Values arrive in hundredths of a hPa. For example, 101325 gives 1013.25 hPa,
                // which PressureUtil converts when mmHg is selected.
                val hPa = it.toFloat() / 100f
                if (useMmHg) PressureUtil.hPaToMmHg(hPa) else hPa
            }
        }?.asReversed() ?: emptyList()
    }
}
