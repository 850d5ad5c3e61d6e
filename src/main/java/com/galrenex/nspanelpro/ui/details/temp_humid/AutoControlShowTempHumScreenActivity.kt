/*
 * Shows a temperature and humidity detail screen with a toggle switch, or, when auto control is
 * on, a tips card that lists the auto-control thresholds. onCreate resolves one protocol object
 * from the "uiId" extra and binds the views. It then wires the switch click and subscribes to
 * device flows. Each online-status emission restarts four collectors that write straight into the
 * views. Every launched Job is appended to coroutinesJobList, which onDestroy cancels and clears.
 * Size and spacing overrides come from a per-version style map that is applied only after the
 * views are bound.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.AutoControlFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TemperatureUnitText
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.utils.WeatherUtil
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class AutoControlShowTempHumScreenActivity : BaseDetailActivity() {

    /**
     * One object serves every role: the three fields below are the same instance cast to other
     * interfaces in initData.
     */
    private lateinit var protocol: InfoShowCardFunction
    private lateinit var switchFunction:SwitchFunction
    private lateinit var autoControlFunction: AutoControlFunction
    private lateinit var unitFunction: UnitFunction

    private lateinit var tempValue: TextView
    private lateinit var humValue: TextView
    private lateinit var switchButton: CKTouchableItem
    private lateinit var autoControlTipsCard: CardView
    private lateinit var reminderText: TextView
    private lateinit var controlMethodText: TextView
    private lateinit var higherInfoText: TextView
    private lateinit var lowerInfoText: TextView

    /**
     * 用于存储该Activity中启动的协程Job。
     * 通过在生命周期结束时统一取消这些任务，确保不会因协程泄漏而
     * 在Activity销毁后继续在后台运行。
     */
    val coroutinesJobList: MutableList<Job> = mutableListOf()

    /** 版本样式映射，统一管理所有需要版本适配的样式 */
    private val versionStyles = VersionUtils.inchHandler {
        // Each key here must match a lookup in applyVersionStyle, and a key absent from this map
        // simply leaves that view unstyled. When inchHandler yields null, the elvis falls back to
        // an empty map and applyVersionStyle changes nothing.
        mapOf(
            // 温湿度图标
            "tempHumIcon" to listOf(
                VersionViewStyle.IconStyle(56f, 56f)
            ),
            "tempHumTextSize" to listOf(
                VersionViewStyle.TextStyle(24f),
                VersionViewStyle.MarginStyle(5)
            ),
            // 间距
            "space" to listOf(
                VersionViewStyle.LayoutSizeStyle(72f)
            ),
            // Switch 相关样式
            "switchContainer" to listOf(
                VersionViewStyle.PaddingStyle(20f, 8f, bottomDp = 8f)
            ),
            "switchItem" to listOf(
                VersionViewStyle.MarginStyle(topDp = 10, bottomDp = 12)
            ),
            "switchIcon" to listOf(
                VersionViewStyle.IconStyle(60f, 60f)
            )
        )
    } ?: emptyMap()

    /**
     * 应用版本样式到UI元素
     */
    private fun applyVersionStyle() {
        // One style list is shared by both icons, so both always get the same size.
        versionStyles["tempHumIcon"]?.let { styles ->
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.tempIcon), styles)
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.humIcon), styles)
        }

        versionStyles["tempHumTextSize"]?.let { styles ->
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.humValue), styles)
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.tempValue), styles)
        }

        versionStyles["space"]?.let { styles ->
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.space), styles)
        }

        // Switch 样式
        versionStyles["switchContainer"]?.let { styles ->
            ViewStyleApplier.applyStyles(switchButton.containerView, styles)
        }
        versionStyles["switchItem"]?.let { styles ->
            ViewStyleApplier.applyStyles(switchButton, styles)
        }
        versionStyles["switchIcon"]?.let { styles ->
            ViewStyleApplier.applyStyles(switchButton.leftIcon, styles)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated before the base onCreate and before any findViewById below.
        setContentView(R.layout.activity_detail_auto_control_show_temp_hum_screen)
        super.onCreate(savedInstanceState)

        // Order matters: initData fills the protocol fields and initViews the view fields that the
        // later calls read. applyVersionStyle touches switchButton, so running it before initViews
        // would throw an uninitialized lateinit error.
        initData()
        initViews()
        setupListeners()
        startDataCollection()
        applyVersionStyle()
    }

    private fun initData() {
        // A missing extra falls back to 0.
        val uiId = intent.getIntExtra("uiId", 0)
        // These casts are unchecked, so a protocol that does not implement all four interfaces
        // throws ClassCastException here, inside onCreate.
        protocol = UIIDCommonConfig.createProtocol(uiId) as InfoShowCardFunction
        switchFunction = protocol as SwitchFunction
        autoControlFunction = protocol as AutoControlFunction
        unitFunction = protocol as UnitFunction
    }

    private fun initViews() {
        tempValue = findViewById(R.id.tempValue)
        humValue = findViewById(R.id.humValue)
        switchButton = findViewById(R.id.switchButton)
        autoControlTipsCard = findViewById(R.id.autoControlTipsCard)
        reminderText = findViewById(R.id.reminderText)
        controlMethodText = findViewById(R.id.controlMethodText)
        higherInfoText = findViewById(R.id.higherInfoText)
        lowerInfoText = findViewById(R.id.lowerInfoText)
    }

    private fun setupListeners() {
        // Each click launches a separate job that stays in coroutinesJobList until onDestroy.
        switchButton.setOnClickListener {
            coroutinesJobList.add(lifecycleScope.launch {
                try {
                    changeDeviceStatusWithErrorHandle(
                        this@AutoControlShowTempHumScreenActivity,
                        deviceId,
                        switchFunction.getToggleParams(deviceId)
                    )
                } catch (e: Exception) {
                    // A failed toggle is only logged under TAG and never rethrown, so the switch
                    // UI just keeps its last state from the switch flow.
                    Log.e(TAG, "Switch toggle failed: $e")
                }
            })
        }
    }

    private fun startDataCollection() {
        coroutinesJobList.add(lifecycleScope.launch {
            // Each online-status emission launches four new coroutines as children of this
            // collector's block, so collectLatest cancels them on the next status; onDestroy
            // cancels the whole list.
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { coroutineScope {
                // `it` is the latest online status, and each getter receives it. A getter that
                // returns null leaves that collector doing nothing.
                coroutinesJobList.add(launch {
                    // For example, {temperature=22.5, temperatureUnit=null, humidity=40} shows
                    // "22.5℃" and "40%RH". A missing temperature key prints "null", and a non-map
                    // emission is ignored.
                    protocol.getCardShowInfo(this@AutoControlShowTempHumScreenActivity, it, deviceId)
                        ?.collectLatest { value ->
                        (value as? Map<String, Any?>)?.let { displayData ->
                            tempValue.text =
                                "${displayData["temperature"]}${displayData["temperatureUnit"] ?: "℃"}"
                            humValue.text = "${displayData["humidity"]}%RH"
                        }
                    }
                })

                coroutinesJobList.add(launch {
                    // true hides the switch and shows the tips card, false does the reverse, and a
                    // non-Boolean value changes nothing.
                    autoControlFunction.getAutoControlEnabledFlow(it,deviceId)?.collectLatest { value ->
                        Log.d(TAG, "getAutoControlEnabledFlow: 收到更新 $value")
                        (value as? Boolean)?.let { controlStatus ->
                            updateAutoControlDisplay(controlStatus)
                        }
                    }
                })

                coroutinesJobList.add(launch {
                    (protocol as SwitchFunction).getSwitchFlow(it,deviceId)?.collectLatest { switchState ->
                        Log.d(TAG, "switchState: $switchState")
                        // Only the exact string "on" counts as on. null, "ON" or any other value
                        // shows the off title and icon.
                        val isOn = switchState == "on"
                        switchButton.setTitle(
                            getString(if (isOn) R.string.SWITCH_ON else R.string.SWITCH_OFF)
                        )

                        switchButton.setLeftIcon(
                            if (isOn) R.drawable.detail_switch_on
                            else R.drawable.detail_switch_off
                        )
                    }
                })

                coroutinesJobList.add(launch {
                    // Emissions that are not maps are dropped by the early return@collectLatest
                    // and leave the threshold texts as they were.
                    autoControlFunction.getAutoControlFlow(this@AutoControlShowTempHumScreenActivity, it, deviceId)
                        ?.collectLatest { value ->
                        Log.d(TAG, "startDataCollection: 收到更新 $value")
                        @Suppress("UNCHECKED_CAST")
                        val controlStatus = value as? Map<String, Any?> ?: return@collectLatest

                        updateAutoControlStatus(controlStatus)
                    }
                })
            } }
        })
    }


    companion object {
        private const val TAG = "AutoControlShowTempHumScreenActivity"
    }

    /**
     * 更新自动控制显示状态（显示自动控制提示卡片还是使用Switch）
     */
    private fun updateAutoControlDisplay(controlStatus: Boolean) {
        // 根据开关状态更新UI

        switchButton.visibility = if (controlStatus) View.GONE else View.VISIBLE
        // The switch and the tips card always get opposite visibility, so exactly one of them is
        // shown.
        autoControlTipsCard.visibility = if (controlStatus) View.VISIBLE else View.GONE
    }


    /**
     * 更新自动控制状态
     */
    private fun updateAutoControlStatus(status: Map<String, Any?>) {
        // ctrlParams is expected to be a list of rule maps, each with a reaction map holding
        // "switch" and a targetHigh or targetLow value.
        val rules = status["ctrlParams"]
        val type = status["autoControlType"]
        // Any type other than the exact string "temperature", including null, gets the humidity
        // strings and the "%RH" suffix.
        val isTemperature = type == "temperature"
        // For "power" no text is touched at all, so whatever an earlier update wrote stays on
        // screen.
        if (type != "power") {
            val tempUnit = status["tempUnit"]
            reminderText.text = getString(R.string.AUTO_CTR_REMINDER)
            controlMethodText.text = getString(
                if (isTemperature) R.string.AUTO_CTR_TEM_CTR else R.string.AUTO_CTR_HUM_CTR
            )

            // When ctrlParams is not a list, the method stops after the reminder and method texts,
            // and both threshold lines keep their previous values.
            if (rules !is List<*>) return
            for (rule in rules) {
                // Entries that are not maps are skipped, and the cast below is unchecked.
                if (rule !is Map<*, *>) continue
                val r = rule as Map<String, Any?>

                // 拿到开 / 关操作
                val action = (r["reaction"] as Map<*, *>)["switch"]

                // 判断 targetHigh / targetLow 哪个存在
                when {
                    // targetHigh wins: a rule holding both values fills only higherInfoText. A
                    // later rule for the same side overwrites an earlier one.
                    r["targetHigh"] != null -> {
                        val targetHigh = r["targetHigh"].toString()
                        val valueStr = when (action) {
                            "on" -> getString(
                                if (isTemperature) R.string.AUTO_CTR_TEM_INFO_HIGHER_ON
                                else R.string.AUTO_CTR_HUM_INFO_HIGHER_ON
                            )

                            else -> getString(
                                if (isTemperature) R.string.AUTO_CTR_TEM_INFO_HIGHER_OFF
                                else R.string.AUTO_CTR_HUM_INFO_HIGHER_OFF
                            )
                        }
                        // For temperature rules, when tempUnit equals the Fahrenheit unit value,
                        // the stored threshold string is passed through
                        // WeatherUtil.celsiusToFahrenheit. Otherwise it is shown as stored.
                        var data = targetHigh
                        if (isTemperature && tempUnit == TemperatureUnitText.Fahrenheit.value){
                            data = WeatherUtil.celsiusToFahrenheit(targetHigh)
                        }
                        // The whole if expression is the right operand of +, so the unit is
                        // appended to data before replacing "num%". For a humidity rule with
                        // targetHigh 70, "num%" becomes "70%RH". A null tempUnit is appended as
                        // "null".
                        higherInfoText.text = valueStr.replace("num%", data+ if (isTemperature) tempUnit else "%RH")
                    }

                    // This branch runs only when targetHigh is absent or null. It mirrors the one
                    // above but fills lowerInfoText with the LOWER strings.
                    r["targetLow"] != null -> {
                        val targetLow = r["targetLow"].toString()
                        val valueStr = when (action) {
                            "on" -> getString(
                                if (isTemperature) R.string.AUTO_CTR_TEM_INFO_LOWER_ON
                                else R.string.AUTO_CTR_HUM_INFO_LOWER_ON

                            )

                            else -> getString(
                                if (isTemperature) R.string.AUTO_CTR_TEM_INFO_LOWER_OFF
                                else R.string.AUTO_CTR_HUM_INFO_LOWER_OFF
                            )
                        }
                        // The same Fahrenheit conversion rule applies as for targetHigh.
                        var data = targetLow
                        if (isTemperature && tempUnit == TemperatureUnitText.Fahrenheit.value){
                            data = WeatherUtil.celsiusToFahrenheit(targetLow)
                        }
                        lowerInfoText.text =
                            valueStr.replace("num%", data+ if (isTemperature) tempUnit else "%RH")
                    }
                }
            }
        } else {
            // type == power 时不显示任何内容
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This cancels the collector jobs and, through them, the children started inside
        // coroutineScope. Jobs that have already completed are unaffected by cancel.
        coroutinesJobList.forEach {
            it.cancel()
        }
        // Clearing the list drops the references to jobs that are now cancelled or completed.
        coroutinesJobList.clear()
    }
}
