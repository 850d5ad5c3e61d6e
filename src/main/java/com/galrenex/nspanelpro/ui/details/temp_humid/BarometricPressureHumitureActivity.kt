/*
 * Shows a device's current temperature, humidity and pressure with a comfort level for each, and
 * opens an hourly history chart on request. onCreate reads the uiId extra, builds the protocol,
 * binds the views and starts observing; each online-status emission switches to the protocol's
 * card-info flow, whose map fills three ComfortInfoView widgets. Tapping the history item fetches
 * hourly chart data, converts units, builds a three-tab TabChartFragment and starts
 * CommonFragmentLoaderActivity with it. The protocol is cast to InfoShowCardFunction, UnitFunction
 * and PressureUnitFunction, so it must implement all three. History coroutines are tracked and
 * cancelled in onDestroy.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ChartSourceParsedData
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.PressureUnit
import com.galrenex.common.protocol.functions.PressureUnitFunction
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.setting_config.UIIDCommonConfig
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
import com.galrenex.nspanelpro.ui.layout.ComfortInfoView
import com.galrenex.nspanelpro.ui.layout.LineChartUIConfig
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BarometricPressureHumitureActivity : BaseDetailActivity() {
    /**
     * These views are assigned in initViews, so reading them before onCreate reaches that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tempWrapper: ComfortInfoView
    private lateinit var humWrapper: ComfortInfoView
    private lateinit var pressureWrapper: ComfortInfoView
    private lateinit var historyItem: CKTouchableItem

    /**
     * Assigned once in onCreate from the uiId extra and then cast to each capability interface
     * wherever it is used.
     */
    private lateinit var protocol: BaseProtocol

    /**
     * Holds the jobs launched by toHistoryScreen so that onDestroy can cancel any fetch still
     * running.
     */
    private val coroutinesJobList = mutableListOf<Job>()

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.activity_detail_barometric_pressure_humiture)
        super.onCreate(savedInstanceState)

        clearCoroutinesJobList()

        // A missing extra yields 0, and createProtocol is still called with it.
        val uiId = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiId)
        Logger.i(TAG, "当前 uiid " + uiid)

        initViews()
        initListeners()
        observeData()
    }


    private fun initViews() {
        tempWrapper = findViewById(R.id.tempWrapper)
        humWrapper = findViewById(R.id.humWrapper)
        pressureWrapper = findViewById(R.id.pressureWrapper)
        historyItem = findViewById(R.id.touchableHistory)
    }

    private fun initListeners() {
        historyItem.setOnClickListener {
            toHistoryScreen()
        }
    }

    /**
     * Three alternative style sets, each giving chart sizes with a column-chart config and a
     * height for the empty layout; the whole adapter is passed to TabChartFragment.newInstance.
     */
    private val styleAdapter = UIAdapterMap(
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(270, 270, ColumnChartUIConfig(UICoverUtils.dpToPxExt(24f), UICoverUtils.dpToPxExt(32f), UICoverUtils.dpToPxExt(42f))),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 240f)
        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(270, 250, ColumnChartUIConfig(UICoverUtils.dpToPxExt(24f), UICoverUtils.dpToPxExt(99f), UICoverUtils.dpToPxExt(42f))),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(630, 400, ColumnChartUIConfig()),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        ),
    )



    private fun toHistoryScreen() {
        // Exceptions are logged rather than rethrown, and a null fragment means nothing is started
        // because getHistoryFragment has already shown the error toast.
        val job = lifecycleScope.launch {
            try {
                val chartFragment = getHistoryFragment()
                if (chartFragment != null) {
                    val intent = Intent(
                        this@BarometricPressureHumitureActivity,
                        CommonFragmentLoaderActivity::class.java
                    ).apply {
                        // Only the fragment's class name and its arguments bundle go into the
                        // intent; the instance built here is not handed over.
                        putExtra("FRAGMENT_CLASS", chartFragment::class.java.name)
                        putExtra("ARGS", chartFragment.arguments)
                    }
                    startActivity(intent)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching history data", e)
            }
        }

        coroutinesJobList.add(job)
    }

    /**
     * A null list becomes an empty list and null readings stay null; for "℉", 25 becomes 25 × 1.8
     * + 32 = 77, and any other unit leaves values unchanged.
     */
    private fun convertTemperatureDataByUnit(data: List<Float?>?, temUnit: String): List<Float?> {
        return data?.map { temStr ->
            // 公式：℉ = ℃ * 1.8 + 32
            return@map temStr?.let {
                if (temUnit == "℉") {
                    it * 1.8f + 32
                } else {
                    it
                }
            }
        } ?: emptyList()
    }

    /**
     * The source values are taken to be hPa: they are converted only for MmHg, and each element,
     * including null, goes to hPaToMmHg.
     */
    private fun convertPressureDataByUnit(data: List<Float?>?, pressureUnit: PressureUnit): List<Float?> {
        return data?.map { pressure ->
            if (pressureUnit == PressureUnit.MmHg) {
                PressureUtil.hPaToMmHg(pressure)
            } else pressure
        } ?: emptyList()
    }

    /**
     * Shows the global loading indicator, fetches HOURLY data and returns a three-tab fragment, or
     * dismisses the indicator, shows an error toast and returns null on any exception.
     */
    private suspend fun getHistoryFragment(
        hiddenHeader: Boolean = false
    ): TabChartFragment? {
        try {
            GlobalLoading.show(this)
            val result = (protocol as InfoShowCardFunction).getChartSourceData(this, InfoShowCardFunction.ChartDataType.HOURLY, deviceId)
            // A null result, or a "data" entry that is not ChartSourceParsedData, makes error()
            // throw IllegalStateException, which the catch below turns into the null path.
            val chartSourceData = result?.get("data") as? ChartSourceParsedData ?: error("result 为 null")
            val (dataXList, historyParsedData) = chartSourceData

            // 构建X轴：dataXList 是0~23小时，x转为 '00', '01', ...
            val xList = dataXList.map { x -> "${x.toString().padStart(2, '0')}:00" }
            // Each hour becomes "HH:00" (7 gives "07:00"); the full xList and the labels derived
            // by calculateShowHours with 4 are both passed to every tab.
            val rawXLabels = CommonUtil.calculateShowHours(xList, 4)

            val tabConfigs = mutableListOf<TabConfig>()

            // Both unit lookups are per device and drive both the conversions and the tab unit
            // labels.
            val temUnit = (protocol as UnitFunction).getUnit(deviceId)
            val pressureUnit = (protocol as PressureUnitFunction).getCurrentPressureUnit(deviceId)

            // 转换数据
            val temperatureList = convertTemperatureDataByUnit(historyParsedData.find { it.dataType == "temperature" }?.data, temUnit)
            // Humidity is used as delivered with no unit conversion; a missing series yields an
            // empty list.
            val humidityList = historyParsedData.find { it.dataType == "humidity" }?.data ?: emptyList()
            val pressureList = convertPressureDataByUnit(historyParsedData.find { it.dataType == "pressure" }?.data, pressureUnit)

            // Tabs are added in the fixed order temperature, humidity, pressure, and all three
            // share the same x-axis labels.
            tabConfigs.add(
                TabConfig(
                    getString(R.string.TEMP_TITLE),
                    R.drawable.tab_ic_tem,
                    ChartConstants.TYPE_LINE,
                    "#C095FF",
                    temUnit,
                    temperatureList,
                    rawXLabels,
                    xList
                )
            )
            tabConfigs.add(
                TabConfig(
                    getString(R.string.HUM_TITLE),
                    R.drawable.tab_ic_hum,
                    ChartConstants.TYPE_LINE,
                    "#00FFE9",
                    "%RH",
                    humidityList,
                    rawXLabels,
                    xList
                )
            )
            // Only the pressure tab overrides the line chart's left margin, setting it to 100f.
            tabConfigs.add(
                TabConfig(
                    getString(R.string.PRESSURE),
                    R.drawable.tab_ic_pressure,
                    ChartConstants.TYPE_LINE,
                    "#9E8BFE",
                    pressureUnit.value,    // 气压单位
                    pressureList,
                    rawXLabels,
                    xList,
                    lineChartUIConfig = LineChartUIConfig(chartLeftMargin = 100f)
                )
            )

            // Dismissed here on success because the return below skips the shared dismiss at the
            // end.
            GlobalLoading.dismiss()

            Log.i(TAG, "tabConfigs: " + tabConfigs)

            // With three tabs always added, tabConfigs.size <= 1 evaluates to false here.
            return TabChartFragment.newInstance(
                deviceName,
                tabConfigs.toList(),
                hiddenHeader,
                tabConfigs.size <= 1, // 将这个小于1的信息给 TabChartFragment 统一处理
                styleAdapter
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching history data", e)
        }
        // Reached only after the catch, since the success path returns from inside try.
        GlobalLoading.dismiss()
        GlobalToasty.getInstance(this).showError(getString(R.string.OPERATE_FAILED))
        return null
    }

    private fun observeData() {
        // transformLatest cancels the previous card-info flow whenever online status changes, and
        // a null flow becomes emptyFlow, so nothing updates until the next status emission. This
        // job is not put in coroutinesJobList and ends with lifecycleScope.
        lifecycleScope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId)
                .transformLatest { onlineParams ->
                    val flow = (protocol as InfoShowCardFunction).getCardShowInfo(
                        this@BarometricPressureHumitureActivity,
                        onlineParams,
                        deviceId
                    )
                    // 没有 Flow 时改为发射空 Flow
                    emitAll(flow ?: emptyFlow())
                }
                .collectLatest { cardShowInfo ->
                    try {
                        // Non-map emissions are skipped; in a map, any missing or non-String entry
                        // falls back to "--" for values, "℃", "%RH" or the HPa value for units,
                        // and "unknown" for comfort.
                        Log.d(TAG, "cardShowInfo: $cardShowInfo")
                        (cardShowInfo as? Map<*, *>)?.let { infoMap ->
                            val temperature = infoMap["temperature"] as? String ?: "--"
                            val temperatureUnit = infoMap["temperatureUnit"] as? String ?: "℃"
                            val humidity = infoMap["humidity"] as? String ?: "--"
                            val humidityUnit = infoMap["humidityUnit"] as? String ?: "%RH"
                            val pressure = infoMap["pressure"] as? String ?: "--"
                            val pressureUnit = infoMap["pressureUnit"] as? String ?: PressureUnit.HPa.value

                            val tempComfort = infoMap["tempComfort"] as? String ?: "unknown"
                            val humiComfort = infoMap["humiComfort"] as? String ?: "unknown"
                            val pressureComfort = infoMap["pressureComfort"] as? String ?: "unknown"

                            // Each wrapper receives its own value, unit, log tag and comfort
                            // keyword.
                            updateComfortInfo(tempWrapper, temperature, temperatureUnit, "tem", tempComfort)
                            updateComfortInfo(humWrapper, humidity, humidityUnit, "hum", humiComfort)
                            updateComfortInfo(pressureWrapper, pressure, pressureUnit, "pressure", pressureComfort)
                        }
                    } catch (error: Exception) {
                        Log.e(TAG, "handle cardShowInfo Fail: $error")
                    }
                }
        }
    }

    /**
     * 更新 ComfortInfo 视图的数值和舒适度状态
     *
     * @param view 目标 ComfortInfoView
     * @param value 显示数值（如 "26"、"1013"）
     * @param unit 单位（如 "℃"、"%"、"hPa"）
     * @param type 类型标识，便于区分和打印日志（如 "tem"、"hum"、"pressure"）
     * @param comfortState 设备返回的舒适度关键字（如 "height"、"low"、"unknown"）
     */
    private fun updateComfortInfo(
        view: ComfortInfoView,
        value: String,
        unit: String,
        type: String,
        comfortState: String
    ) {
        // 显示数值和单位
        view.value = "$value $unit"

        // 根据设备返回的舒适度关键字设置状态
        val status = when {
            // The order of checks matters: an exact "unknown" is tested first, then substrings, so
            // a keyword containing both "height" and "low" gets LEVEL_C, and anything else,
            // including an empty string, gets LEVEL_B.
            comfortState == "unknown" -> ComfortInfoView.ComfortStatus.LEVEL_UNKNOWN
            "height" in comfortState -> ComfortInfoView.ComfortStatus.LEVEL_C
            "low" in comfortState -> ComfortInfoView.ComfortStatus.LEVEL_A
            else -> ComfortInfoView.ComfortStatus.LEVEL_B
        }

        Logger.i(TAG, "更新 $type 舒适度 $status")
        view.status = status
    }

    /**
     * Jobs are cancelled before the list is cleared, so no tracked job is dropped while still
     * running.
     */
    private fun clearCoroutinesJobList() {
        coroutinesJobList.forEach {
            it.cancel()
        }

        coroutinesJobList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels history fetches still in flight so they do not start an activity after this one
        // is destroyed.
        clearCoroutinesJobList()
    }

    companion object {
        private const val TAG = "BarometricPressureHumitureActivity"
    }

}
