/*
 * Shows one device's temperature, humidity, PM2.5, PM10 and CO2 readings as comfort cards and
 * opens an hourly history chart for the air-quality values. onCreate reads the uiId extra, builds
 * the protocol, binds the five card views and the history item, then starts observing.
 * Online-status changes are switched into the protocol's card-info flow, and each emitted map is
 * unpacked and pushed to the cards through updateComfortInfo. A history click runs a coroutine
 * that fetches hourly chart data and builds a TabChartFragment. That fragment's class name and
 * arguments are handed to CommonFragmentLoaderActivity. Both paths cast protocol to
 * InfoShowCardFunction, so it must be assigned before either runs.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ChartSourceParsedData
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.setting_config.UIIDCommonConfig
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class EnvironmentalHumitureActivity : BaseDetailActivity() {

    /**
     * Assigned in onCreate from the uiId extra; every data call in this class casts it to
     * InfoShowCardFunction.
     */
    lateinit var protocol: BaseProtocol
    /**
     * Holds the history-loading jobs started by toHistoryScreen so that onDestroy can cancel any
     * that are still fetching.
     */
    private val coroutinesJobList = mutableListOf<Job>()

    /**
     * The five comfort cards are bound in initViews and updated on every card-info emission; each
     * is hidden when the device reports no support for that reading.
     */
    private lateinit var tempWrapper: ComfortInfoView
    private lateinit var humWrapper: ComfortInfoView
    private lateinit var pm25Wrapper: ComfortInfoView
    private lateinit var pm10Wrapper: ComfortInfoView
    private lateinit var co2Wrapper: ComfortInfoView
    private lateinit var historyItem: CKTouchableItem

    // 响应式布局配置
    private val styleAdapter = UIAdapterMap(
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                270, 270, ColumnChartUIConfig(
                UICoverUtils.dpToPxExt(24f), UICoverUtils.dpToPxExt(32f), UICoverUtils.dpToPxExt(42f))
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 240f)
        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                270, 250, ColumnChartUIConfig(
                UICoverUtils.dpToPxExt(24f), UICoverUtils.dpToPxExt(99f), UICoverUtils.dpToPxExt(42f)
            )
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                630, 400, ColumnChartUIConfig()
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // 开启硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_detail_environmental_humiture)
        super.onCreate(savedInstanceState)
        // 清除协程list
        clearCoroutinesJobList()
        // 根据 uiid 获取 protocol
        val uiId = intent.getIntExtra("uiId", 0)
        // If the uiId extra is missing, 0 is passed to createProtocol.
        protocol = UIIDCommonConfig.createProtocol(uiId)
        Logger.i(TAG, "当前 uiid $uiid")

        initViews()
        initListeners()
        // Must follow initViews, because the collector writes straight into the lateinit card
        // views.
        observeData()
    }

    private fun initViews() {
        tempWrapper = findViewById(R.id.tempWrapper)
        humWrapper = findViewById(R.id.humWrapper)
        pm25Wrapper = findViewById(R.id.pm25Wrapper)
        pm10Wrapper = findViewById(R.id.pm10Wrapper)
        co2Wrapper = findViewById(R.id.co2Wrapper)
        historyItem = findViewById(R.id.touchableHistory)
    }

    private fun initListeners() {
        // 历史按钮点击事件
        historyItem.setOnClickListener {
            // 跳转到历史界面
            toHistoryScreen()
        }
    }

    /**
     * 跳转到历史界面
     */
    private fun toHistoryScreen() {
        // Launched in lifecycleScope and also tracked in coroutinesJobList, so leaving the screen
        // cancels a fetch that is still running.
        val job = lifecycleScope.launch {
            try {
                val tabChartFragment = getHistoryFragment()
                // A null result means the fetch failed; getHistoryFragment has already shown the
                // error toast, so nothing more happens here.
                if (tabChartFragment != null) {
                    // 跳转
                    val intent = Intent(this@EnvironmentalHumitureActivity, CommonFragmentLoaderActivity::class.java)
                    // The fragment instance is never attached here; only its class name and
                    // arguments are passed on, so the loader activity can build its own copy from
                    // the same arguments.
                    intent.putExtra("FRAGMENT_CLASS", tabChartFragment.javaClass.name)
                    intent.putExtra("ARGS", tabChartFragment.arguments)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching history data", e)
            }
        }
        coroutinesJobList.add(job)
    }

    /**
     * Shows the global loading overlay, asks the protocol for HOURLY chart data, and builds one
     * line-chart tab for each of PM2.5, PM10 and CO2 that is present. Any exception is logged, the
     * overlay is dismissed, an operate-failed toast is shown, and null is returned. The overlay is
     * dismissed on both the success path and the failure path.
     */
    private suspend fun getHistoryFragment(hiddenHeader: Boolean = false): TabChartFragment? {
        try {
            GlobalLoading.show(this@EnvironmentalHumitureActivity)

            val result = (protocol as InfoShowCardFunction).getChartSourceData(
                this@EnvironmentalHumitureActivity,
                InfoShowCardFunction.ChartDataType.HOURLY,
                deviceId
            ) as? Map<*, *>
            // Both a non-map result and a missing or wrongly typed "data" entry end in the
            // IllegalStateException, which sends control to the failure path.
            val data = result?.get("data") as? ChartSourceParsedData
                ?: throw IllegalStateException("result 为 null")

            // Destructures the parsed data into the hour values for the x axis and the per-type
            // series list.
            val (listDate, listValues) = data
            // 转化为小时制
            val hourlyData = listDate.map { "${it.toString().padStart(2, '0')}:00" }
            // 显示小时制
            val showHours = CommonUtil.calculateShowHours(hourlyData, 4)
            val tabConfigs = mutableListOf<TabConfig>()

            // PM2.5 数据
            listValues.find { it.dataType == "pm2_5" }?.apply {
                tabConfigs.add(
                    TabConfig(
                        title = "PM 2.5",
                        iconRes = R.drawable.tab_ic_pm_2_5,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#F0A865",
                        unit = "µg/m³",
                        yValues = this.data,
                        allXLabels = hourlyData,
                        xLabels = showHours,
                    )
                )
            }

            // PM10 数据
            listValues.find { it.dataType == "pm10" }?.apply {
                tabConfigs.add(
                    TabConfig(
                        title = "PM 10",
                        iconRes = R.drawable.tab_ic_pm_10,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#ED6F39",
                        unit = "µg/m³",
                        yValues = this.data,
                        allXLabels = hourlyData,
                        xLabels = showHours,
                    )
                )
            }

            // CO2 数据
            listValues.find { it.dataType == "co2" }?.apply {
                tabConfigs.add(
                    TabConfig(
                        title = "CO2",
                        iconRes = R.drawable.tab_ic_co_2,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#22BE80",
                        unit = "ppm",
                        yValues = this.data,
                        allXLabels = hourlyData,
                        xLabels = showHours,
                        lineChartUIConfig = LineChartUIConfig(chartLeftMargin = 100f),
                    )
                )
            }
            GlobalLoading.dismiss()

            Log.i(TAG, "tabConfigs: $tabConfigs")
            val fragment = TabChartFragment.newInstance(
                deviceName, tabConfigs.toList(), hiddenHeader, tabConfigs.size <= 1,
                styleAdapter
            )
            return fragment
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching history data", e)
        }
        GlobalLoading.dismiss()
        GlobalToasty.getInstance(this@EnvironmentalHumitureActivity).showError(getString(R.string.OPERATE_FAILED))
        return null
    }

    private fun observeData() {
        // This collector is not tracked in coroutinesJobList and relies on lifecycleScope being
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId)
                .flatMapLatest { isOnline ->
                    (protocol as InfoShowCardFunction).getCardShowInfo(this@EnvironmentalHumitureActivity, isOnline, deviceId)
                        ?: emptyFlow()
                }
                .collectLatest { state ->
                    // Update UI with state properties
                    try {
                        Log.d(TAG, "cardShowInfo: $state")
                        // 赋值
                        (state as? Map<*, *>)?.let {
                            // A card is shown only when its support flag is exactly Boolean true;
                            // a missing flag or a non-Boolean value hides it.
                            val isSupportCo2 = it["isSupportCO2"] == true
                            val isSupportPm2_5 = it["isSupportPM25"] == true
                            val isSupportPm10 = it["isSupportPM10"] == true
                            val isSupportTem = it["isSupportTemperature"] == true
                            val isSupportHum = it["isSupportHumidity"] == true

                            // Missing or non-String readings fall back to "--" with a default
                            // unit, so an absent temperature is shown as "-- ℃".
                            val tem = it["temperature"] as? String ?: "--"
                            val temUnit = it["temperatureUnit"] as? String ?: "℃"
                            val hum = it["humidity"] as? String ?: "--"
                            val humUnit = it["humidityUnit"] as? String ?: "%RH"
                            val pm2_5 = it["pm2_5"] as? String ?: "--"
                            val pm10 = it["pm10"] as? String ?: "--"
                            val pmUnit = it["pmUnit"] as? String ?: "µg/m³"
                            val co2 = it["co2"] as? String ?: "--"
                            val co2Unit = it["co2Unit"] as? String ?: "ppm"

                            // A missing comfort string becomes "unknown", which updateComfortInfo
                            // maps to LEVEL_UNKNOWN.
                            val temComfort = it["tempComfort"] as? String ?: "unknown"
                            val humiComfort = it["humiComfort"] as? String ?: "unknown"
                            val pm25Comfort = it["pm25Comfort"] as? String ?: "unknown"
                            val pm10Comfort = it["pm10Comfort"] as? String ?: "unknown"
                            val co2Comfort = it["co2Comfort"] as? String ?: "unknown"

                            // 更新UI显示

                            updateComfortInfo(tempWrapper, tem, temUnit, "tem", isSupportTem, temComfort)
                            updateComfortInfo(humWrapper, hum, humUnit, "hum", isSupportHum, humiComfort)
                            updateComfortInfo(pm25Wrapper, pm2_5, pmUnit, "pm2_5", isSupportPm2_5, pm25Comfort)
                            updateComfortInfo(pm10Wrapper, pm10, pmUnit, "pm10", isSupportPm10, pm10Comfort)
                            updateComfortInfo(co2Wrapper, co2, co2Unit, "co2", isSupportCo2, co2Comfort)
                        }
                    }catch (e: Exception){
                        Log.e(TAG, "handle cardShowInfo Fail: $e")
                    }
                }
        }
    }

    /**
     * 更新舒适度信息
     */
    private fun updateComfortInfo(
        wrapper: ComfortInfoView, value: String, unit: String, type: String, isSupport: Boolean,
        comfortStr: String
    ) {
        // GONE removes an unsupported card from the layout instead of leaving a blank gap, but its
        // value and status are still written.
        wrapper.visibility = if (isSupport) View.VISIBLE else View.GONE
        wrapper.value = "${value} ${unit}"
        // The checks run in order: an exact "unknown" comes first, then any string containing
        // "height" maps to LEVEL_C, then "low" to LEVEL_A. Everything else, such as "normal",
        // falls to LEVEL_B, and a string containing both "height" and "low" gets LEVEL_C.
        val level = when {
            comfortStr == "unknown" -> ComfortInfoView.ComfortStatus.LEVEL_UNKNOWN
            comfortStr.contains("height") -> ComfortInfoView.ComfortStatus.LEVEL_C
            comfortStr.contains("low") -> ComfortInfoView.ComfortStatus.LEVEL_A
            else -> ComfortInfoView.ComfortStatus.LEVEL_B
        }
        Logger.i(TAG, "更新 $type 舒适度 $level")
        wrapper.status = level
    }

    /**
     * Cancels every tracked job and empties the list. At the start of onCreate the list is still
     * empty, so the call there has no effect.
     */
    private fun clearCoroutinesJobList() {
        coroutinesJobList.forEach { job ->
            job.cancel()
        }
        coroutinesJobList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending history fetch so it cannot start the loader activity after this screen
        // is gone.
        clearCoroutinesJobList()
    }

    companion object {
        private const val TAG = "EnvironmentalHumitureActivity"
    }

}
