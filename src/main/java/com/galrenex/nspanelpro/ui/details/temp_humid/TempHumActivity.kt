/*
 * Shows the detail screen for a temperature and humidity device and lets the user toggle its
 * switch and its auto control, or open a history chart. onCreate builds a UIID181Protocol from the
 * intent's uiId, then binds views, attaches click handlers and starts observing device data, in
 * that order. observeData merges two online-status flows into one state and, for each state, runs
 * three collectors that refresh the readings, the switch row and the auto-control card. The shared
 * fields temperatureUnit and autoControlEnabled are written by those collectors and read later by
 * the history tabs and the rule text. The history button fetches chart data behind a loading
 * dialog that stays up for a minimum time, then starts CommonFragmentLoaderActivity with a chart
 * fragment's class name and arguments.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.UIID181Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.TabChartFragment
import com.galrenex.nspanelpro.ui.details.common.TabConfig
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R

import java.time.LocalDate
import java.time.LocalTime

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * All lateinit view fields are bound in initViews, so any code touching them must run after
 * onCreate has called it, or Kotlin throws UninitializedPropertyAccessException.
 */
class TempHumActivity : BaseDetailActivity() {

    private val TAG = "TempHumActivity"
    /**
     * Assigned once in onCreate and used by every request and flow below.
     */
    private lateinit var protocol: UIID181Protocol

    private lateinit var temperatureText: TextView
    private lateinit var humidityText: TextView
    private lateinit var switchItem: CKTouchableItem
    private lateinit var historyItem: CKTouchableItem

    private lateinit var autoControlDisabledLayout: ConstraintLayout
    private lateinit var autoControlLayout: ConstraintLayout
    private lateinit var autoSwitch: ImageView
    private lateinit var tvControlType: TextView
    private lateinit var llRule1: LinearLayout
    private lateinit var llRule2: LinearLayout
    private lateinit var buttonUpDown: ImageButton
    private lateinit var layoutRule: ConstraintLayout

    /**
     * Starting unit, shown until the first card info replaces it; the history temperature tab and
     * the temperature rule text both read whatever value it holds at that moment.
     */
    private var temperatureUnit: String = "\u2103"

    // Auto control enabled state
    private var autoControlEnabled: Boolean = true

    /**
     * When true, the rule block is hidden and the down icon is shown; it starts false, so the
     * rules are visible at first.
     */
    private var isAutoContentExpanded: Boolean = false

    // Loading best practice: minimum display time to avoid flickering
    private var loadingShowTimestamp = 0L
    /**
     * Paired with loadingShowTimestamp: showLoading stamps the time and dismissLoading compares
     * against this minimum.
     */
    private val MIN_LOADING_DURATION = 500L // Minimum duration to display loading dialog (milliseconds)


    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        setContentView(R.layout.activity_detail_temp_hum_auto_control)
        super.onCreate(savedInstanceState)

        // Falls back to 0 when the extra is absent.
        val uiId = intent.getIntExtra("uiId", 0)
        // Precondition: the protocol created for this uiId must be a UIID181Protocol, since the
        // cast throws ClassCastException otherwise.
        protocol = UIIDCommonConfig.createProtocol(uiId) as UIID181Protocol

        // Views must be bound before listeners and observers, which dereference the lateinit
        // fields.
        initViews()
        initListeners()
        observeData()
    }

    private fun initViews() {
        // Device info
        temperatureText = findViewById(R.id.tvTemperature)
        humidityText = findViewById(R.id.tvHumidity)

        // Switch item
        switchItem = findViewById(R.id.touchableSwitch)

        // Auto control card
        autoControlLayout = findViewById(R.id.autoCardView)
        autoControlDisabledLayout = findViewById(R.id.autoCardDisabledView)
        autoSwitch = findViewById(R.id.ivAuto)
        historyItem = findViewById(R.id.touchableHistory)

        // Auto control rules
        tvControlType = findViewById(R.id.tvControlType)
        llRule1 = findViewById(R.id.llRule1)
        llRule2 = findViewById(R.id.llRule2)
        buttonUpDown = findViewById(R.id.buttonUpDown)
        layoutRule = findViewById(R.id.layoutRule)
    }

    private fun initListeners() {
        switchItem.setOnClickListener {
            // Runs in lifecycleScope so the request is cancelled with the activity.
            lifecycleScope.launch {
                handleSwitchToggle()
            }
        }
        switchItem.setRightArrowVisible(false)

        autoSwitch.setOnClickListener {
            lifecycleScope.launch {
                handleAutoControlEnableToggle()
            }
        }

        buttonUpDown.setOnClickListener {
            isAutoContentExpanded = !isAutoContentExpanded
            // Expanded state hides layoutRule and collapsed state shows it, matching the icon swap
            // below.
            layoutRule.visibility = if (isAutoContentExpanded) View.GONE else View.VISIBLE
            buttonUpDown.setImageResource(
                if (isAutoContentExpanded) R.drawable.ic_down else R.drawable.ic_up
            )
        }

        historyItem.setOnClickListener {
            toHistoryScreen()
        }
    }

    /**
     * Shows loading, fetches chart data, converts both hourly series to floats, builds two
     * line-chart tabs, and starts the fragment loader; any exception dismisses loading and only
     * logs.
     */
    private fun toHistoryScreen() {
        lifecycleScope.launch {
            try {
                showLoading()
                val response = protocol.getChartSourceData(
                    this@TempHumActivity,
                    deviceId
                ).getOrNull()
                // Dismissed before building the intent, so the minimum display rule applies to the
                // network wait only.
                dismissLoading()

                // showHours are the axis labels and allHours the full x points for interpolation;
                // the helper is called once for each.
                val xLabel = CommonUtil.getOneDayHourArr().showHours
                val interpolatedX = CommonUtil.getOneDayHourArr().allHours

                // Process data
                val tempHourly = response?.tempHistory?.hourly?.reversed()?.map { (it as? Number)?.toFloat() ?: 0f } ?: emptyList()
                val humHourly = response?.humHistory?.hourly?.reversed()?.map { (it as? Number)?.toFloat() ?: 0f } ?: emptyList()

                val tabs = listOf(
                    TabConfig(
                        title = this@TempHumActivity.getString(R.string.TEMP_TITLE),
                        iconRes = R.drawable.tab_ic_tem,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#F5CD52",
                        unit = temperatureUnit,
                        yValues = tempHourly,
                        xLabel,
                        interpolatedX
                    ),
                    TabConfig(
                        title = this@TempHumActivity.getString(R.string.HUM_TITLE),
                        iconRes = R.drawable.tab_ic_hum,
                        chartType = ChartConstants.TYPE_LINE,
                        lineColor = "#268AFF",
                        unit = "%RH",
                        yValues = humHourly,
                        xLabel,
                        interpolatedX
                    )
                )

                val tabFragment = TabChartFragment.newInstance(
                    getString(R.string.TEMP_HUM_HISTORY),
                    tabs
                )

                // Only the fragment's class name and its arguments bundle are put in the intent,
                // not the instance.
                val intent =
                    Intent(this@TempHumActivity, CommonFragmentLoaderActivity::class.java).apply {
                        putExtra("FRAGMENT_CLASS", tabFragment.javaClass.name)
                        putExtra("ARGS", tabFragment.arguments)
                    }
                startActivity(intent)
            } catch (e: Exception) {
                // Dismisses directly, skipping the minimum display time used by dismissLoading.
                GlobalLoading.dismiss()
                Log.e(TAG, "Error fetching history data", e)
            }
        }
    }

    private fun handleSwitchToggle() {
        // getToggleParams is evaluated twice, once for this log and once for the request.
        Log.d(TAG, "switch toggle: ${protocol.getToggleParams(deviceId)}")
        lifecycleScope.launch {
            try {
                val result = changeDeviceStatusWithErrorHandle(
                    this@TempHumActivity,
                    deviceId,
                    protocol.getToggleParams(deviceId)
                )
            } catch (e: Exception) {
                // Failures are only logged at debug level; the switch row changes only when the
                // switch flow emits a new state.
                Log.d(TAG, "request status change fail : ${e}")
            }
        }
    }

    private fun handleAutoControlEnableToggle() {
        // Same pattern as handleSwitchToggle, using the auto-control enable parameters.
        Log.d(TAG, "switch toggle: ${protocol.getAutoControlEnabledParams(deviceId)}")
        lifecycleScope.launch {
            try {
                val result = changeDeviceStatusWithErrorHandle(
                    this@TempHumActivity,
                    deviceId,
                    protocol.getAutoControlEnabledParams(deviceId)
                )
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : ${e}")
            }
        }
    }

    /**
     * Both online flows are combined so that either emitting recomputes the state, and each new
     * state restarts all three collectors with protocol flows chosen for that state.
     */
    private fun observeData() {
        // Combine online status flow
        val onlineStatusFlow: Flow<DeviceStatusManager.OnlineStatus> =
            DeviceStatusManager.observeOnlineStatus(deviceId).combine(
                DeviceStatusManager.observeLanOnlineStatus(deviceId)
            ) { online, lanOnline ->
                Log.i(TAG, "online:$online, lanOnline: $lanOnline")
                // LAN takes priority: online=true and lanOnline=true gives LanOnline, online=true
                // and lanOnline=false gives Online, and both false gives Offline.
                when {
                    lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                    online -> DeviceStatusManager.OnlineStatus.Online
                    else -> DeviceStatusManager.OnlineStatus.Offline
                }
            }

        lifecycleScope.launch {
            // collectLatest cancels the block for the previous online status when a new one
            // arrives, together with the three inner launches, which are children of its scope.
            onlineStatusFlow.collectLatest { state -> coroutineScope {
                // Observe card info
                launch {
                    // A null flow from the protocol means nothing is collected for that state.
                    protocol.getCardShowInfo(state, deviceId)?.collectLatest { cardInfo ->
                        Log.d(TAG, "cardShowInfo: $cardInfo")
                        val cardShowInfo = cardInfo as? Map<String, Any>
                        if (cardShowInfo != null) {
                            // Stored so later history tabs and rule text use the device's reported
                            // unit.
                            temperatureUnit = cardShowInfo["temperatureUnit"] as String
                            // For example temperature 23.5 with unit °C becomes "23.5°C"; humidity
                            // is built the same way with its own unit.
                            val temperatureStr =
                                "${cardShowInfo["temperature"]}${cardShowInfo["temperatureUnit"]}"
                            val humidityStr =
                                "${cardShowInfo["humidity"]}${cardShowInfo["humidityUnit"]}"
                            temperatureText.text = temperatureStr
                            humidityText.text = humidityStr
                        }
                    }
                }

                // Observe switch state
                launch {
                    protocol.getSwitchFlow(state, deviceId)?.collectLatest { switchState ->
                        Log.d(TAG, "switchState: $switchState")
                        // Only the exact string "on" counts as on; any other value, including
                        // null, shows the off title and icon.
                        val isOn = switchState == "on"
                        switchItem.setTitle(getString(if (isOn) R.string.SWITCH_ON else R.string.SWITCH_OFF))
                        switchItem.setLeftIcon(if (isOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off)
                    }
                }

                // Observe auto control card info
                launch {
                    protocol.getAutoControlCardInfoFlow(state, deviceId)?.collectLatest { result ->
                        Log.d(TAG, "autoControlCardInfo: $result")
                        val map = result as? Map<String, Any>
                        val autoControl = map?.get("autoControl")
                        // Parse auto control enabled state and save it
                        autoControlEnabled = map?.get("autoControlEnabled") == true
                        // Must follow the assignment above, because updateRuleView reads
                        // autoControlEnabled to colour the rule text.
                        updateAutoControlUI(autoControl)
                        autoSwitch.setImageResource(if (autoControlEnabled) R.drawable.allow else R.drawable.forbid)
                    }
                }
            } }
        }
    }

    /**
     * Unified auto control UI update method
     * Shows the disabled layout when the list is empty or no rule is currently effective,
     * otherwise shows the enabled layout for the first effective rule.
     */
    private fun updateAutoControlUI(autoControl: Any?) {
        // Anything that is not a List, including null, is handled as an empty list and shows the
        // disabled layout.
        val autoControlList = autoControl as? List<*> ?: emptyList<Any>()

        if (autoControlList.isEmpty()) {
            // Auto control list is empty: disabled layout
            showDisabledAutoControlUI()
            return
        }

        // Check if there is an effective rule
        val activeAutoControls = filterActiveAutoControls(autoControlList)
        Log.d(TAG, "activeAutoControls: $activeAutoControls, autoControlList: $autoControlList")

        if (activeAutoControls.isEmpty()) {
            // No effective rule: disabled layout
            showDisabledAutoControlUI()
        } else {
            // Has effective rule: enabled layout
            val activeControl = activeAutoControls.firstOrNull() as? Map<String, Any>
            // A rule without a String deviceType is shown as a temperature rule.
            val deviceType = (activeControl?.get("deviceType") as? String) ?: "temperature"
            val targets = activeControl?.get("targets") as? List<*>
            showEnabledAutoControlUI(deviceType, targets ?: emptyList<Any>())
        }
    }

    /**
     * Keeps the rules that are effective on the current day and time
     */
    private fun filterActiveAutoControls(autoControlList: List<*>): List<*> {
        val now = LocalTime.now()
        // dayOfWeek runs from 1 for Monday to 7 for Sunday, so % 7 maps Sunday to 0 and leaves
        // Monday to Saturday as 1 to 6; for example Sunday gives 7 % 7 = 0.
        val currentWday = LocalDate.now().dayOfWeek.value % 7

        // A rule is dropped when it is not a map, has no effTime map, is explicitly disabled, or
        // fails the day or time checks; all filtering uses one snapshot of now and the day.
        return autoControlList.filter { item ->
            val control = item as? Map<String, Any> ?: return@filter false
            val effTime = control["effTime"] as? Map<String, Any> ?: return@filter false

            // Skip rules that are explicitly disabled
            if (control["enable"] == false) return@filter false

            // If spanType is any, it is effective (time is not checked)
            if (effTime["spanType"] == "any") return@filter true

            // Check if today is in the effective days
            val days = effTime["days"] as? List<*> ?: return@filter false
            // Numbers of any type are truncated to Int, so 3.0 matches day 3; non-numbers are
            // ignored.
            val daysLong = days.mapNotNull { (it as? Number)?.toInt() }
            if (!daysLong.contains(currentWday)) return@filter false

            // Check if current time falls within the effective time period
            val fromStr = effTime["fromLocal"] as? String ?: effTime["from"] as? String ?: return@filter false
            val toStr = effTime["toLocal"] as? String ?: effTime["to"] as? String ?: return@filter false
            val fromP = fromStr.split(":")
            val toP = toStr.split(":")
            // Times must have exactly two colon-separated parts, so "8:30" passes but "08:30:00"
            // is dropped.
            if (fromP.size != 2 || toP.size != 2) return@filter false

            val from = try {
                // Non-numeric parts throw NumberFormatException and out-of-range values such as
                // 24:00 throw from LocalTime.of; either drops the rule.
                LocalTime.of(fromP[0].toInt(), fromP[1].toInt())
            } catch (_: Exception) { return@filter false }
            val to = try {
                LocalTime.of(toP[0].toInt(), toP[1].toInt())
            } catch (_: Exception) { return@filter false }

            // Judge whether now falls within [from, to]
            if (from > to) {
                // Cross-midnight interval: now >= from OR now <= to
                !(now < from && now > to)
            } else {
                // Same-day interval: now >= from AND now <= to
                !(now < from || now > to)
            }
        }
    }

    private fun showDisabledAutoControlUI() {
        autoControlDisabledLayout.visibility = View.VISIBLE
        autoControlLayout.visibility = View.GONE
    }

    /**
     * Any deviceType other than "humidity", ignoring case, uses the temperature labels and unit.
     */
    private fun showEnabledAutoControlUI(deviceType: String, targets: List<*>) {
        autoControlDisabledLayout.visibility = View.GONE
        autoControlLayout.visibility = View.VISIBLE

        val isHumidity = deviceType.lowercase() == "humidity"
        tvControlType.text =
            getString(if (isHumidity) R.string.HUMIDITY else R.string.TEMPERATURE)

        // Find target with low/high (using safe type casting)
        val lowTarget = targets.firstOrNull { it is Map<*, *> && it.containsKey("low") } as? Map<String, Any>
        val highTarget = targets.firstOrNull { it is Map<*, *> && it.containsKey("high") } as? Map<String, Any>

        // Show or hide rules
        if (lowTarget != null) {
            llRule1.visibility = View.VISIBLE
            updateRuleView(llRule1, isHumidity, lowTarget, isHighTarget = false)
        } else {
            llRule1.visibility = View.GONE
        }

        if (highTarget != null) {
            llRule2.visibility = View.VISIBLE
            updateRuleView(llRule2, isHumidity, highTarget, isHighTarget = true)
        } else {
            llRule2.visibility = View.GONE
        }
    }

    /**
     * Writes the condition label and rule text into the first two children of ruleLayout; for a
     * high target with high 30 and reaction switch "on", it shows "> 30" plus the unit, then ",
     * ON".
     */
    private fun updateRuleView(ruleLayout: LinearLayout, isHumidity: Boolean, target: Map<*, *>, isHighTarget: Boolean) {
        // Build rule text
        val targetText = getString(if (isHumidity) R.string.WHEN_HUMIDITY else R.string.WHEN_TEMPERATURE)
        val unit = if (isHumidity) "%RH" else temperatureUnit
        val symbol = if (isHighTarget) ">" else "<"
        val valueKey = if (isHighTarget) "high" else "low"
        // A missing value leaves an empty string, so the text shows only the symbol and unit.
        val value = target[valueKey]?.toString() ?: ""
        val reaction = target["reaction"] as? Map<String, Any>
        // The switch action is upper-cased, and a missing reaction leaves it empty.
        val switchAction = reaction?.get("switch")?.toString()?.uppercase() ?: ""

        // The first child shows the condition label, the second shows the rule text
        val rightTextView = ruleLayout.getChildAt(0) as TextView
        val leftText = ruleLayout.getChildAt(1) as TextView

        rightTextView.text = targetText
        leftText.text = "$symbol $value$unit, $switchAction"
        // Set text color based on auto control enabled state
        leftText.setTextColor(getColor(if (autoControlEnabled) R.color.white else R.color.disableColor))
    }


    private fun showLoading() {
        val loading = GlobalLoading
        // The stamp is taken just before showing, so dismissLoading measures from this point.
        loadingShowTimestamp = System.currentTimeMillis()
        loading.show(this)
    }

    /**
     * Dismisses immediately once the minimum has passed, or otherwise after the remainder; for
     * example 200 ms after showLoading it waits 300 ms more, while after 600 ms it closes at once.
     */
    private fun dismissLoading() {
        val loading = GlobalLoading
        val currentTime = System.currentTimeMillis()
        val loadingDuration = currentTime - loadingShowTimestamp

        if (loadingDuration >= MIN_LOADING_DURATION) {
            // The display time exceeds or equals the minimum display duration, dismiss immediately
            loading.dismiss()
        } else {
            // The display time is less than the minimum display duration
            // Using postDelayed instead of blocking the main thread
            window.decorView.postDelayed({
                // Posted to the decor view, so it runs later on the main thread without blocking
                // it.
                loading.dismiss()
            }, MIN_LOADING_DURATION - loadingDuration)
        }
    }
}
