/*
 * Shows a detail screen for a device that may have a temperature sensor, a humidity sensor and a
 * plug switch. The layout follows three flags that are read once in onCreate. Without a plug, the
 * hourly history chart is embedded on the screen. With a plug, the screen shows live readings and
 * a toggle, and the chart opens in a separate activity from the history item. Live values come
 * from the online-status flow: for each status, the card-info and switch flows are collected into
 * the text views and the switch item, and every launched job is kept in one list that is cancelled
 * on create and on destroy.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.api.HumHistory
import com.galrenex.common.protocol.api.TempHistory
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.uiids.UIID30005Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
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
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class MatterTempHumChartActivity : BaseDetailActivity() {
    /**
     * Every job launched here is appended so that clearCoroutinesJobList can cancel it. Finished
     * jobs stay in the list until the next clear.
     */
    private val coroutinesJobList = mutableListOf<Job>()
    private lateinit var protocol: UIID30005Protocol
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var tempHumSwitchWrapper: ConstraintLayout
    private lateinit var temperatureText: TextView
    private lateinit var humidityText: TextView
    private lateinit var switchItem: CKTouchableItem
    private lateinit var historyItem: CKTouchableItem
    /**
     * This default is overwritten by each card-info update. The temperature tab takes whatever
     * value is current when getTempHumFragment runs, so an early chart build uses "℃".
     */
    private var temperatureUnit = "℃"
    private lateinit var llTem: LinearLayout
    private lateinit var llHum: LinearLayout

    // Sensor flags
    private var hasTemperature: Boolean = false
    /**
     * All three flags are set once in onCreate and drive both the view visibility and which tabs
     * the chart gets.
     */
    private var hasHumidity: Boolean = false
    private var hasPlugin: Boolean = false

    companion object {
        const val TAG = "MatterTempHumChartActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        setContentView(R.layout.activity_detail_matter_temp_hum)
        super.onCreate(savedInstanceState)
        // Cancels and empties whatever is already in the list; on a fresh instance the list is
        // empty.
        clearCoroutinesJobList()
        // Initialize protocol
        protocol = UIIDCommonConfig.createProtocol(intent.getIntExtra("uiId", 0)) as UIID30005Protocol
        hasTemperature = protocol.hasTemperature(deviceId)
        hasHumidity = protocol.hasHumidity(deviceId)
        hasPlugin = protocol.hasPlugin(deviceId)
        Log.i(TAG, "onCreate(): hasTemperature: $hasTemperature, hasHumidity: $hasHumidity, hasPlugin: $hasPlugin")
        // The order matters: initViews reads the flags set above, and observeData writes into
        // views that initViews binds; otherwise the lateinit fields would throw.
        initViews()
        initListeners()
        observeData()
    }

    private fun initViews() {
        fragmentContainer = findViewById(R.id.fragmentContainer)
        tempHumSwitchWrapper = findViewById(R.id.tempHumSwitchWrapper)
        temperatureText = findViewById(R.id.tvTemperature)
        humidityText = findViewById(R.id.tvHumidity)
        switchItem = findViewById(R.id.touchableSwitch)
        historyItem = findViewById(R.id.touchableHistory)
        llTem = findViewById(R.id.llTem)
        llHum = findViewById(R.id.llHum)

        handleModuleVisible()
    }

    private fun handleModuleVisible() {
        // Example: temperature only, no plug, so llTem is visible, llHum and switchItem are gone,
        // and the history item is visible. The chart container is visible and the wrapper is gone,
        // so the chart is embedded with its header hidden.
        llTem.visibility = if (!hasTemperature) View.GONE else View.VISIBLE
        llHum.visibility = if (!hasHumidity) View.GONE else View.VISIBLE
        switchItem.visibility = if (!hasPlugin) View.GONE else View.VISIBLE
        // if has no temperature sensor && has no humidity sensor, should remove the chart history item
        historyItem.visibility = if (hasTemperature || hasHumidity) View.VISIBLE else View.GONE

        // If not have switch, should show chart view in main screen
        fragmentContainer.visibility = if (hasPlugin) View.GONE else View.VISIBLE
        tempHumSwitchWrapper.visibility = if (!hasPlugin) View.GONE else View.VISIBLE

        // plugin not set, need show chart
        if (!hasPlugin) {
            // A launch is needed because getTempHumFragment suspends. A null fragment leaves the
            // container empty.
            coroutinesJobList.add(lifecycleScope.launch {
                val tempHumFragment = getTempHumFragment(true)
                tempHumFragment?.let {
                            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, it).commit()

                }
            })
        }
    }

    private fun initListeners() {
        switchItem.setOnClickListener {
            // This outer coroutine is not tracked; handleSwitchToggle is not suspending and
            // launches its own tracked job.
            lifecycleScope.launch {
                handleSwitchToggle()
            }
        }

        switchItem.setRightArrowVisible(false)

        historyItem.setOnClickListener {
            toHistoryScreen()
        }
    }

    private fun toHistoryScreen() {
        // The fragment is built here only so its class name and arguments can be handed to
        // CommonFragmentLoaderActivity. The header stays visible because hiddenHeader defaults to
        // false, and nothing starts when the result is null.
        coroutinesJobList.add(
            lifecycleScope.launch {
                try{
                    val fragment = getTempHumFragment()
                    fragment?.let {
                        val intent = Intent(this@MatterTempHumChartActivity, CommonFragmentLoaderActivity::class.java).apply {
                            putExtra("FRAGMENT_CLASS", it.javaClass.name)
                            putExtra("ARGS", it.arguments)
                        }
                        startActivity(intent)
                    }
                }catch(e:Exception){
                    Log.e(TAG, "Error fetching history data", e)
                }
            }
        )
    }
    /**
     * This adapter holds three size sets, each keyed by "chartConfig" and "emptyConfig". It is
     * passed to the chart only when there is no plug, that is, for the embedded chart.
     */
    private val styleAdapter: UIAdapterMap = UIAdapterMap(
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                270, 270, columnChartUIConfig = ColumnChartUIConfig(
                    xLabelFontSize = UICoverUtils.dpToPxExt(24f),
                    xLabelBottom = UICoverUtils.dpToPxExt(32f),
                    xLabelHeight = UICoverUtils.dpToPxExt(42f)
                )
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 240f)

        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                270, 250, columnChartUIConfig = ColumnChartUIConfig(
                    xLabelFontSize = UICoverUtils.dpToPxExt(24f),
                    xLabelBottom = UICoverUtils.dpToPxExt(99f),
                    xLabelHeight = UICoverUtils.dpToPxExt(42f)
                )
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)

        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                630, 400, columnChartUIConfig = ColumnChartUIConfig()
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        )
    )

    /**
     * Returns null when fetching or casting fails; callers then show
     * nothing.
     */
    private suspend fun getTempHumFragment(hiddenHeader: Boolean = false): TabChartFragment? {
        // Fetch history data using protocol's method
        try{
            val historyObj = protocol.getChartSourceData(this, InfoShowCardFunction.ChartDataType.HOURLY, deviceId)
            var tempHistory: TempHistory? = null
            var humHistory: HumHistory? = null
            // Histories are read only when the "type" entry equals "TemperatureHumidity";
            // otherwise both stay null and both value lists end up empty.
            if (historyObj != null && historyObj.containsKey("type") && historyObj["type"] == "TemperatureHumidity") {
                // These are non-null casts, so a missing or differently typed entry throws, and
                // the catch below turns that into a null fragment.
                tempHistory = historyObj["tempHistory"] as TempHistory
                humHistory = historyObj["humHistory"] as HumHistory
            }
            // Process temperature and humidity data
            val showHours = CommonUtil.getOneDayHourArr().showHours
            // showHours is passed as the displayed labels and allHours as the full label set of
            // each tab.
            val allHours = CommonUtil.getOneDayHourArr().allHours
            // Zero readings are kept as values; null readings stay null in the list. Example:
            // [21.5, 0, 22.0] keeps 0, [21.5, null, 22.0] keeps all three slots.
            val tempYValues = tempHistory?.hourly?.reversed()?.map { it?.toFloat() } ?: emptyList()
            Logger.i(TAG, "tempYValues is $tempYValues")
            // Same rule as temperature: a 0 humidity reading is kept as a value.
            val humYValues = humHistory?.hourly?.reversed()?.map { it?.toFloat() } ?: emptyList()
            Logger.i(TAG, "humYValues is $humYValues")

            // Prepare tab configurations
            val tabConfigs = mutableListOf<TabConfig>()
            // Tabs keep a fixed order, temperature then humidity. With neither flag set,
            // tabConfigs is empty.
            if (hasTemperature) {
                tabConfigs.add(
                    TabConfig(
                        title = getString(R.string.TEMP_TITLE),
                        iconRes = R.drawable.tab_ic_tem,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#F5CD52",
                        unit = temperatureUnit,
                        yValues =  tempYValues,
                        xLabels = showHours,
                        allXLabels = allHours,
                    )
                )
            }
            if (hasHumidity) {
                tabConfigs.add(
                    TabConfig(
                        title = getString(R.string.HUM_TITLE),
                        iconRes = R.drawable.tab_ic_hum,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#268AFF",
                        unit = "%RH",
                        yValues = humYValues,
                        xLabels = showHours,
                        allXLabels = allHours,
                    )
                )
            }
            Log.i(TAG, "tabConfigs: $tabConfigs")
            // Create chart fragment
            return TabChartFragment.newInstance(
                headerTitle = getString(R.string.TEMP_HUM_HISTORY),
                tabConfigs = tabConfigs.toList(),
                hiddenHeader = hiddenHeader,
                styleAdapter = if (hasPlugin) null else styleAdapter,
            )
        }catch (e : Exception){
            Log.e(TAG, "Error fetching history data", e)
            return null
        }

    }

    private fun handleSwitchToggle() {
        // The toggle parameters are read here for the log and again for the request.
        Log.d(TAG, "switch toggle: ${protocol.getToggleParams(deviceId)}")
        coroutinesJobList.add(
            lifecycleScope.launch {
                try {
                    // A failed request is only logged at debug level, so the switch title changes
                    // only when the switch flow reports a new state.
                    OperatorUtil.changeDeviceStatus(this@MatterTempHumChartActivity, deviceId, protocol.getToggleParams(deviceId))
                } catch (e: Exception) {
                    Log.d(TAG, "request status change fail : $e")
                }
            }
        )
    }

    private fun observeData() {
        // The status flow is collected for the whole lifetime of this screen.
        val deviceStatus = DeviceStatusManager.observeAllOnlineStatus(deviceId)
        coroutinesJobList.add(
            lifecycleScope.launch {
                // collectLatest cancels the block when a new status arrives, together with the
                // inner launches, which are children of its scope.
                deviceStatus.collectLatest { onlineStatus -> coroutineScope {
                    // Observe card show info
                    coroutinesJobList.add(launch {
                        // A null flow from the protocol makes this child finish at once.
                        protocol.getCardShowInfo(onlineStatus, deviceId)?.collectLatest { cardShowInfo ->
                            Log.d(TAG, "cardShowInfo: $cardShowInfo")
                            cardShowInfo?.let {
                                // The stored unit is used by later chart builds, such as a tap on
                                // the history item.
                                temperatureUnit = it["temperatureUnit"] as String
                                temperatureText.text = "${it["temperature"]}${it["temperatureUnit"]}"
                                humidityText.text = "${it["humidity"]}${it["humidityUnit"]}"
                            }
                        }
                    })

                    // Observe switch state
                    coroutinesJobList.add(launch {
                        protocol.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { switchState ->
                            Log.d(TAG, "switchState: $switchState")
                            // Only the exact string "on" counts as on; any other value shows the
                            // off title and icon.
                            val isOn = switchState == "on"
                            switchItem.setTitle(if(isOn) getString(R.string.SWITCH_ON) else getString(R.string.SWITCH_OFF))
                            switchItem.setLeftIcon(if(isOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off)
                        }
                    })
                } }
            }
        )
    }
    private fun clearCoroutinesJobList() {
        // Cancels every tracked job, including inner collectors that may already be cancelled,
        // then empties the list.
        coroutinesJobList.forEach { it.cancel() }
        coroutinesJobList.clear()
    }
    override fun onDestroy() {
        super.onDestroy()
        // lifecycleScope is cancelled at destroy anyway; this call also empties the list.
        clearCoroutinesJobList()
    }
}
