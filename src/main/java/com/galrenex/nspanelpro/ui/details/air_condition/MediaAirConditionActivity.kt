/*
 * Shows and controls one air conditioner: a power switch, temperature step buttons, a fan speed
 * slider with an auto button, and a grid of operating modes. The device id comes from the intent
 * extras and is used to load the device from the repository. A protocol object is built from the
 * device's uiId, and online plus LAN-online status is combined into one status. For each status,
 * four observers read switch, temperature, speed and mode flows and update the views. User actions
 * ask the protocol for command params and send them through OperatorUtil.changeDeviceStatus, so
 * the views change only when the device reports back.
 */
package com.galrenex.nspanelpro.ui.details.air_condition

import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.ModeFunction
import com.galrenex.common.protocol.functions.SpeedFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CommonMask
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MediaAirConditionActivity : BaseDetailActivity() {

    private lateinit var scrollView: ScrollView

    private lateinit var switchItem: CKTouchableItem
    /**
     * Overlays laid over the temperature, speed and mode controls; showing one blocks its control.
     */
    private lateinit var tempCommonMask: CommonMask
    private lateinit var speedCommonMask: CommonMask
    private lateinit var modeCommonMask: CommonMask

    private lateinit var temperatureValue: TextView
    private lateinit var btnTempMinus: ImageButton
    private lateinit var btnTempPlus: ImageButton

    private lateinit var speedSlider: CustomSlider
    private lateinit var btnSpeedAuto: ImageView

    private lateinit var modeRecyclerView: RecyclerView

    /**
     * Set only after the device is found, and the handlers reach it only inside deviceEntity?.let.
     * It must implement SwitchFunction, TemperatureFunction, SpeedFunction and ModeFunction, or
     * the casts below throw ClassCastException.
     */
    private lateinit var protocol: BaseProtocol
    private var deviceEntity: DeviceEntity? = null
    /**
     * Last switch state reported by the device; updateSpeedMask combines it with currentMode.
     */
    private var isAllOn: Boolean = false
    /**
     * Holds the loader job and every observer job, so that a new load and onDestroy can cancel
     * them all.
     */
    private val coroutineJobs = mutableListOf<Job>()

    companion object {
        private const val TAG = "MediaAirConditionActivity"

        // 模式常量
        private const val MODE_AUTO = "auto"
        private const val MODE_COOL = "cool"
        private const val MODE_HEAT = "heat"
        private const val MODE_DRY = "dry"
        private const val MODE_FAN = "fan"
    }

    // 当前模式
    private var currentMode: String = MODE_AUTO

    // 数据类
    data class ModeItem(
        val type: String,
        val iconRes: Int,
        val selectedIconRes: Int,
        val text: String
    )
    // 版本样式配置
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler {
        /**
         * If inchHandler yields null, the map is empty and applyVersionStyle changes nothing.
         */
        mapOf(
            "switchContainer" to listOf(
                VersionViewStyle.PaddingStyle(
                    20f,
                    8f,
                    bottomDp = 8f
                )
            ),
            "switchIcon" to listOf(
                VersionViewStyle.IconStyle(
                    width = 60f,
                    height = 60f
                )
            )
        )
    } ?: emptyMap()

    /**
     * Needs switchItem, so it may run only after setupViews.
     */
    private fun applyVersionStyle() {
        versionStyles["switchContainer"]?.let {
            ViewStyleApplier.applyStyles(
                view = switchItem.containerView,
                styles = it
            )
        }
        versionStyles["switchIcon"]?.let {
            ViewStyleApplier.applyStyles(
                view = switchItem.getLeftIcon(),
                styles = it
            )
        }
    }
    /**
     * The content view is set before the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_media_air_condition)

        super.onCreate(savedInstanceState)

        initParams(intent.extras)

        // With no extras or no deviceId key, deviceId stays blank and the screen closes before any
        // views or coroutines are set up, so protocol is never initialized.
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }

        // Views must exist before loadDeviceData, because the observers write to them as soon as
        // the flows emit.
        setupViews()
        loadDeviceData()
        applyVersionStyle()
    }
    override fun onResume() {
        super.onResume()
        // 在 onResume 中滚动到顶部，确保在视图稳定后执行
        scrollView.post {
            scrollView.scrollTo(0, 0)
        }
    }
    private fun initParams(extras: Bundle?) {
        extras?.let {
            deviceId = it.getString("deviceId", "")
        }
    }

    private fun setupViews() {
        // Switch Item
        switchItem = findViewById(R.id.touchable_switch)
        switchItem.setOnClickListener {
            handleSwitchToggle()
        }
        // 不展示右侧箭头
        switchItem.setRightArrowVisible(false)

        // Temperature View
        tempCommonMask = findViewById<ConstraintLayout>(R.id.temperature_container)
            .findViewById(R.id.temperature_mask)

        // Speed Mask
        speedCommonMask = findViewById<ConstraintLayout>(R.id.speed_container)
            .findViewById(R.id.speed_mask)

        // Mode Mask
        modeCommonMask = findViewById<ConstraintLayout>(R.id.mode_container)
            .findViewById(R.id.mode_mask)

        // Temperature Control
        temperatureValue = findViewById(R.id.temperature_value)
        btnTempMinus = findViewById(R.id.btn_temp_minus)
        btnTempPlus = findViewById(R.id.btn_temp_plus)

        // Each tap moves the temperature by half a degree from the device's current value. For
        // example, 24 becomes 23.5 with minus or 24.5 with plus.
        btnTempMinus.setOnClickListener {
            handleTemperatureChange(-0.5)
        }
        btnTempPlus.setOnClickListener {
            handleTemperatureChange(0.5)
        }

        // Speed Slider
        speedSlider = findViewById(R.id.speed_slider)
        btnSpeedAuto = findViewById(R.id.btn_speed_auto)

        // Speed Slider 监听
        speedSlider.setOnProgressChangeListener(object : CustomSlider.OnProgressChangeListener {
            // Only drags by the user send a command. Without this check, setValue from
            // observeSpeedStatus would echo every reported speed back to the device.
            override fun onProgressChanged(progress: Float, fromUser: Boolean) {
                if (fromUser) {
                    handleSpeedChange(progress.toInt())
                }
            }
        })
        btnSpeedAuto.setOnClickListener {
            // 102 是自动模式的值
            handleSpeedChange(102)
        }

        // RecyclerView
        modeRecyclerView = findViewById(R.id.mode_recycler_view)
        scrollView = findViewById(R.id.scrollView)
        setupModeRecyclerView()
    }

    private fun setupModeRecyclerView() {
        // Four columns for five modes, so FAN wraps onto a second row.
        modeRecyclerView.layoutManager = GridLayoutManager(this, 4)

        val modes = listOf(
            ModeItem(MODE_AUTO, R.drawable.auto_mode, R.drawable.auto_mode_selected, getString(R.string.AUTO)),
            ModeItem(MODE_COOL, R.drawable.cool_mode, R.drawable.cool_mode_selected, getString(R.string.COOL)),
            ModeItem(MODE_HEAT, R.drawable.heat_mode, R.drawable.heat_mode_selected, getString(R.string.HEAT)),
            ModeItem(MODE_DRY, R.drawable.dry_mode, R.drawable.dry_mode_selected, getString(R.string.DRY)),
            ModeItem(MODE_FAN, R.drawable.fan_mode, R.drawable.fan_mode_selected, getString(R.string.FAN))
        )

        // A tap only sends the mode command. The selection highlight moves when observeModeStatus
        // receives the new mode.
        val adapter = ModeAdapter(modes) { mode ->
            handleModeChange(mode)
        }

        modeRecyclerView.adapter = adapter
    }

    private fun loadDeviceData() {
        // Stops the jobs of any earlier load, so a second call does not leave duplicate observers
        // running.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        val job = lifecycleScope.launch {
            val repository = DeviceRepository.getInstance(this@MediaAirConditionActivity)
            val device = repository.getDeviceById(deviceId)

            if (device != null) {
                deviceEntity = device
                protocol = UIIDCommonConfig.createProtocol(device.uiId)

                (protocol as? ActiveFunction)?.activeDevice(deviceId, this@MediaAirConditionActivity)

                // LAN status takes precedence. lanOnline=true with online=false gives LanOnline;
                // both false gives Offline.
                DeviceStatusManager.observeOnlineStatus(deviceId).combine(
                    DeviceStatusManager.observeLanOnlineStatus(deviceId)
                ) { online, lanOnline ->
                    when {
                        lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                        online -> DeviceStatusManager.OnlineStatus.Online
                        else -> DeviceStatusManager.OnlineStatus.Offline
                    }
                }.collectLatest { onlineStatus ->
                    coroutineScope {
                        // coroutineScope keeps the block alive while the four observers run.
                        // collectLatest cancels the block when a new status arrives, so the old
                        // observers stop before new ones start with the new status.
                        coroutineJobs.add(launch { observeSwitchStatus(onlineStatus) })
                        coroutineJobs.add(launch { observeTemperatureStatus(onlineStatus) })
                        coroutineJobs.add(launch { observeSpeedStatus(onlineStatus) })
                        coroutineJobs.add(launch { observeModeStatus(onlineStatus) })
                    }
                }
            }
        }

        // Kept so that loadDeviceData and onDestroy can cancel the whole load.
        coroutineJobs.add(job)
    }

    /**
     * When the protocol returns no flow for this status, nothing is observed and the switch UI
     * keeps its layout defaults.
     */
    private suspend fun observeSwitchStatus(status: DeviceStatusManager.OnlineStatus) {
        (protocol as SwitchFunction).getSwitchFlow(status, deviceId)?.collectLatest { value ->
            Log.d(TAG, "observeSwitchStatus: $value")
            // Any value other than the string "on", including null, is treated as off.
            val isOn = value == "on"
            isAllOn = isOn
            updateSwitchUI(isOn)
            updateEnabled(isOn)
            // Runs after isAllOn is updated, because the speed mask depends on it.
            updateSpeedMask()
        }
    }

    private suspend fun observeTemperatureStatus(status: DeviceStatusManager.OnlineStatus) {
        (protocol as TemperatureFunction).getTemperatureFlow(status, deviceId)?.collectLatest { value ->
            Log.d(TAG, "observeTemperatureStatus: $value")
            // Values that are not numbers are ignored, and the text keeps its previous value.
            if (value is Number) {
                temperatureValue.text = "${value}℃"
            }
        }
    }

    private suspend fun observeSpeedStatus(status: DeviceStatusManager.OnlineStatus) {
        (protocol as SpeedFunction).getSpeedFlow(status, deviceId)?.collectLatest { value ->
            Log.d(TAG, "observeSpeedStatus: $value")
            if (value is Number) {
                speedSlider.setValue(value.toFloat())

                // 102 是自动模式的值
                val isAuto = value.toInt() == 102
                // For example, a reported speed of 102 shows the selected auto icon, while 60
                // shows the plain icon.
                btnSpeedAuto.setImageResource(
                    if (isAuto) R.drawable.auto_mode_selected else R.drawable.auto_mode
                )
            }
        }
    }

    private suspend fun observeModeStatus(status: DeviceStatusManager.OnlineStatus) {
        (protocol as ModeFunction).getModeFlow(status, deviceId)?.collectLatest { value ->
            Log.d(TAG, "observeModeStatus: $value")
            // A null value becomes the text "null", which matches no mode constant.
            currentMode = value.toString()
            (modeRecyclerView.adapter as? ModeAdapter)?.updateSelectedMode(value.toString())
            // A change of mode can lock or unlock the fan speed, so the mask is checked again.
            updateSpeedMask()
        }
    }

    private fun handleSwitchToggle() {
        lifecycleScope.launch {
            deviceEntity?.let {
                val switchFunction = protocol as SwitchFunction
                val params = switchFunction.getToggleParams(it.deviceId)
                OperatorUtil.changeDeviceStatus(this@MediaAirConditionActivity, it.deviceId, params)
            }
        }
    }

    private fun handleTemperatureChange(step: Double) {
        lifecycleScope.launch {
            deviceEntity?.let {
                val tempFunction = protocol as TemperatureFunction
                // The step starts from the protocol's stored temperature, not from the displayed
                // text. If that value is not a number, nothing is sent.
                val currentTemp = tempFunction.getTemperature(it.deviceId)
                if (currentTemp is Number) {
                    val newTemp = currentTemp.toDouble() + step
                    val params = tempFunction.getChangeTemperatureParams(it.deviceId, newTemp)
                    OperatorUtil.changeDeviceStatus(
                        this@MediaAirConditionActivity,
                        it.deviceId,
                        params
                    )
                }
            }
        }
    }

    /**
     * The value is sent as given: slider progress truncated to Int, or 102 from the auto button.
     */
    private fun handleSpeedChange(speed: Int) {
        lifecycleScope.launch {
            deviceEntity?.let {
                val speedFunction = protocol as SpeedFunction
                val params = speedFunction.getChangeSpeedParams(it.deviceId, speed)
                OperatorUtil.changeDeviceStatus(this@MediaAirConditionActivity, it.deviceId, params)
            }
        }
    }

    private fun handleModeChange(mode: String) {
        lifecycleScope.launch {
            deviceEntity?.let {
                val modeFunction = protocol as ModeFunction
                val params = modeFunction.getChangeModeParams(it.deviceId, mode)
                OperatorUtil.changeDeviceStatus(this@MediaAirConditionActivity, it.deviceId, params)
            }
        }
    }

    private fun updateSwitchUI(isOn: Boolean) {
        switchItem.setTitle(
            if (isOn) getString(R.string.SWITCH_ON)
            else getString(R.string.SWITCH_OFF)
        )
        switchItem.setLeftIcon(
            if (isOn) R.drawable.detail_switch_on
            else R.drawable.detail_switch_off
        )
    }

    /**
     * When off, all three controls are masked. When on, temperature and mode are freed and the
     * speed mask is left to updateSpeedMask.
     */
    private fun updateEnabled(isOn: Boolean) {
        if (isOn) {
            tempCommonMask.hiddenMask()
            modeCommonMask.hiddenMask()
            updateSpeedMask()
        } else {
            tempCommonMask.showMask()
            speedCommonMask.showMask()
            modeCommonMask.showMask()
        }
    }

    private fun updateSpeedMask() {
        isAllOn.let {
            // On with AUTO or DRY: masked, and a tap shows a toast. On with COOL, HEAT or FAN:
            // unmasked. Off: masked with no tap handler.
            if (it && (currentMode == MODE_AUTO || currentMode == MODE_DRY)) {
                speedCommonMask.showMask()
                // The mask takes touches here so that its click listener can show the toast.
                speedCommonMask.setUseTouch(true)
                Log.d(TAG, "updateSpeedMask: showMask")
                speedCommonMask.setOnClickListener {
                    Log.d(TAG, "updateSpeedMask: onClick")
                    GlobalToasty.getInstance(this).showNormalWithoutIcon(
                        getString(R.string.WIND_SPEED_NOT_ADJUST_IN_AUTO_OR_DRY)
                    )
                }
            } else {
                // The listener is cleared so that leaving AUTO or DRY stops the toast.
                speedCommonMask.setUseTouch(false)
                speedCommonMask.setOnClickListener(null)
                if (it) {
                    speedCommonMask.hiddenMask()
                } else {
                    speedCommonMask.showMask()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 设备未加载完成或提前结束时 protocol 尚未初始化
        if (::protocol.isInitialized) {
            (protocol as? ActiveFunction)?.deactiveDevice(deviceId)
        }
        // Stops the loader and observers together with the device deactivation above, pairing with
        // the activeDevice call made during loading.
        coroutineJobs.forEach { it.cancel() }
    }
}
