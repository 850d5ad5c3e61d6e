/*
 * Shows a detail screen for one light and keeps its switch, brightness slider, colour-temperature
 * picker and RGB picker in sync with the device. A protocol object built from the uiid decides
 * which controls are shown and supplies both the status flows and the command parameters. The load
 * step merges cloud and LAN online flags into one status and restarts four observers each time
 * that status changes. User input goes back out through the same protocol, and brightness, CCT and
 * RGB each share one status guard between their report flow and their command handler.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.RGBColor
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView
import com.galrenex.nspanelpro.ui.layout.CKColorPallet
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CommonMask
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class YeeLightActivity : BaseDetailActivity() {
    /**
     * Holds the loader job and the observer jobs it starts, so a reload or onDestroy can cancel
     * them together.
     */
    val coroutineJobs: MutableList<Job> = ArrayList()

    companion object {
        private const val TAG = "YeeLightActivity"
    }

    private lateinit var protocol: BaseProtocol
    private var deviceEntity: DeviceEntity? = null

    // Views
    private lateinit var switchItem: CKTouchableItem
    private lateinit var colorPicker: CKColorPallet
    private lateinit var cctPicker: CKCCTPalletView
    private lateinit var commonMask: CommonMask
    private lateinit var brightSliderContainer: CustomSlider

    /**
     * One guard per adjustable function; the same instance wraps that function's report flow and
     * runs its command handler.
     */
    private val brightStatusGuard by lazy { DeviceStatusGuard() }
    private val rgbColoStatusGuard by lazy { DeviceStatusGuard() }
    private val cctStatusGuard by lazy { DeviceStatusGuard() }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_detail_yee_light)
        super.onCreate(savedInstanceState)
        // Returning before createProtocol leaves the lateinit protocol unset, which is safe only
        // because setupViews and loadDeviceData are skipped too.
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }
        protocol = UIIDCommonConfig.createProtocol(uiid)
        setupViews()
        loadDeviceData()
    }

    private fun setupViews() {

        switchItem = findViewById(R.id.touchable_switch)
        colorPicker = findViewById(R.id.rgbPicker)
        cctPicker = findViewById(R.id.cctPicker)
        commonMask = findViewById(R.id.commonMask)
        brightSliderContainer = findViewById(R.id.brightSliderContainer)

        switchItem.setOnClickListener { handleSwitchToggle() }
        switchItem.setRightArrowVisible(false)
        brightSliderContainer.setOnProgressChangeListener(onProgressChangeListener)

        // Copying the property into a local lets the is-checks below smart-cast it, which Kotlin
        // does not allow on a mutable class property.
        val protocol = protocol
        if (protocol is BrightFunction) {
            val brightMaxValue = protocol.getBrightMaxValue()
            val brightMinValue = protocol.getBrightMinValue()
            brightSliderContainer.setMaxValue(brightMaxValue)
            brightSliderContainer.setMinValue(brightMinValue)
        }
        // Setup CCT Picker
        if (protocol is ColorTemperatureFunction) {
            cctPicker.visibility = View.VISIBLE
            // Set CCT range
            cctPicker.setMinValue(protocol.getCctMinValue())
            cctPicker.setMaxValue(protocol.getCctMaxValue())
            // Placeholder shown until the CCT flow reports a real value.
            cctPicker.setTemperature(75) // Default value
            cctPicker.onTemperatureChangeListener = { temp, isLast ->
                Log.d(TAG, "Temperature: $temp, isLast: $isLast")
                handleCCTChange(temp)
            }
        }
        if (protocol is RGBColorLightFunction) {
            colorPicker.visibility = View.VISIBLE
            colorPicker.setColor(RGBColor(255, 100, 50))
            // Fires during the drag as well as at the end; isFinal is only logged, so every change
            // goes through handleRGBChange.
            colorPicker.setOnColorChangeListener { color, isFinal ->
                Log.d(TAG, "Selected color: R=${color.r}, G=${color.g}, B=${color.b} isFinal:$isFinal")
                handleRGBChange(color.toMap())
            }
        }
    }

    private fun loadDeviceData() {
        // Cancels collectors from an earlier load so a second call does not leave two sets of
        // observers running.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        val loadDeviceJob = lifecycleScope.launch {
            // If no entity is found nothing is observed and deviceEntity stays null, so every
            // command handler returns without sending.
            DeviceRepository.getInstance(this@YeeLightActivity).getDeviceById(deviceId)?.let { entity ->
                deviceEntity = entity
                // 合并在线状态流
                combine(
                    DeviceStatusManager.observeOnlineStatus(deviceId),
                    DeviceStatusManager.observeLanOnlineStatus(deviceId)
                ) { online, lanOnline ->
                    when {
                        // LAN wins over cloud: online=true with lanOnline=true gives LanOnline,
                        // online=true with lanOnline=false gives Online, both false gives Offline.
                        lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                        online -> DeviceStatusManager.OnlineStatus.Online
                        else -> DeviceStatusManager.OnlineStatus.Offline
                    }
                }.collectLatest {
                    // collectLatest cancels the previous block when the status changes, which
                    // cancels the four observers launched inside coroutineScope; this prunes their
                    // dead jobs before new ones are added for the new status.
                    coroutineJobs.removeAll { job -> job.isCancelled }
                    coroutineScope {
                        coroutineJobs.add(launch { observeBrightStatus(it) })
                        coroutineJobs.add(launch { observeSwitchStatus(it) })
                        coroutineJobs.add(launch { observeCCTStatus(it) })
                        coroutineJobs.add(launch { observeRGBStatus(it) })
                        // Logs as soon as the four launches are queued; coroutineScope still waits
                        // for the observers until the status changes.
                        Log.d(TAG, "loadDeviceData:  end")
                    }
                }
            }
        }
        // Tracked so onDestroy and the next loadDeviceData cancel the whole chain.
        coroutineJobs.add(loadDeviceJob)
    }

    suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val protocol = protocol
        if (protocol is SwitchFunction) {
            val deviceFlow = protocol.getSwitchFlow(onlineStatus, deviceId)
            // A null flow from the protocol means no switch state is shown.
            deviceFlow?.collectLatest { value ->
                val isOn = value == true
                updateSwitchUI(isOn)
                // Anything other than true, including null, counts as off and puts up the mask
                // over the controls.
                updateEnabled(isOn)
            }
        }
    }

    suspend fun observeBrightStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d(TAG, "observeBrightStatus: ")
        val protocol = protocol
        if (protocol is BrightFunction) {
            brightStatusGuard.wrap(protocol.getBrightFlow(onlineStatus, deviceId))
                ?.collectLatest { brightValue ->
                    Log.d(TAG, "observeBrightStatus: value=$brightValue, type=${brightValue?.javaClass?.name}")
                    // Values that are not numbers are ignored, so the slider keeps its last
                    // position.
                    if (brightValue is Number) {
                        brightSliderContainer.setValue(brightValue.toFloat())
                    }
                }
        }
    }

    suspend fun observeRGBStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val protocol = protocol
        if (protocol is RGBColorLightFunction) {
            rgbColoStatusGuard.wrap(protocol.getRGBFlow(onlineStatus, deviceId))
                ?.collectLatest { rgbMap ->
                    val r = rgbMap?.get("r")
                    val g = rgbMap?.get("g")
                    val b = rgbMap?.get("b")
                    if (r is Number && g is Number && b is Number) {
                        val color = RGBColor(r.toInt(), g.toInt(), b.toInt())
                        // Calls setColor only when the reported colour differs from the picker's,
                        // judged by RGBColor's equals.
                        if (colorPicker.getColor() != color) {
                            colorPicker.setColor(color)
                        }
                    }
                }
        }
    }

    //  observeCCTStatus 方法
    suspend fun observeCCTStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val protocol = protocol
        if (protocol is ColorTemperatureFunction) {
            cctStatusGuard.wrap(protocol.getCCTFlow(onlineStatus, deviceId))
                ?.collectLatest { ctValue ->
                    if (ctValue is Number) {
                        cctPicker.setTemperature(ctValue.toInt())
                    }
                }
        }
    }

    private fun handleSwitchToggle() {

        lifecycleScope.launch {
            // Does nothing if the device entity has not loaded yet.
            val deviceEntity = deviceEntity ?: return@launch
            val protocol = protocol
            if (protocol !is SwitchFunction) return@launch
            val switchParams = protocol.getToggleParams(
                deviceEntity.deviceId
            )
            val errorCode = changeDeviceStatusWithErrorHandle(
                this@YeeLightActivity, deviceEntity.deviceId,
                switchParams
            )
            // The linked relational parameters run only when the status change returned error code
            // 0.
            if (errorCode == 0) {
                OperatorUtil.relationalExecParams(deviceId, switchParams)
            }
        }
    }

    /**
     * shouldUpdate=false is the live drag path: it sends with sendRequestToDevice, with no error
     * handling and no relational exec. true is the release path. Dragging 30 to 60 sends several
     * plain requests, then the release sends 60 through changeDeviceStatusWithErrorHandle.
     */
    private fun handleBrightChange(bright: Any?, shouldUpdate: Boolean) {
        brightStatusGuard.handleReportStatus {
            deviceEntity?.let { deviceEntity ->
                val protocol = protocol
                if (protocol !is BrightFunction) return@let
                // The slider passes a Float; toInt truncates, so 45.7 is sent as 45.
                if (bright is Number) {
                    val brightParams = protocol.getChangeBrightParams(
                        deviceEntity.deviceId,
                        bright.toInt()
                    )
                    if (!shouldUpdate) {
                        OperatorUtil.sendRequestToDevice(
                            this@YeeLightActivity,
                            deviceEntity.deviceId,
                            brightParams
                        )
                        return@let
                    }
                    val errorCode = changeDeviceStatusWithErrorHandle(
                        this@YeeLightActivity,
                        deviceEntity.deviceId,
                        brightParams
                    )
                    if (errorCode == 0) {
                        OperatorUtil.relationalExecParams(deviceId, brightParams)
                    }
                }
            }
        }
    }

    private fun handleCCTChange(ct: Any) {

        cctStatusGuard.handleReportStatus {
            deviceEntity?.let { deviceEntity ->
                val protocol = protocol
                if (protocol !is ColorTemperatureFunction) return@let
                // The picker value is passed through unchanged; the protocol builds the
                // parameters.
                val cctParams = protocol.getChangeCCTParams(deviceEntity.deviceId, ct)

                val errorCode = changeDeviceStatusWithErrorHandle(
                    this@YeeLightActivity,
                    deviceEntity.deviceId,
                    cctParams
                )
                if (errorCode == 0) {
                    OperatorUtil.relationalExecParams(deviceId, cctParams)
                }
            }
        }
    }

    /**
     * Called on every picker change, not just the final one, so each step of a drag sends its own
     * request.
     */
    private fun handleRGBChange(rgb: Map<String, Any>) {
        rgbColoStatusGuard.handleReportStatus {
            deviceEntity?.let { deviceEntity ->
                val protocol = protocol
                if (protocol !is RGBColorLightFunction) return@let
                val rgbParams = protocol.getChangeRGBParams(
                    deviceEntity.deviceId,
                    rgb
                )
                val errorCode = changeDeviceStatusWithErrorHandle(
                    this@YeeLightActivity,
                    deviceEntity.deviceId,
                    rgbParams
                )
                if (errorCode == 0) {
                    OperatorUtil.relationalExecParams(deviceId, rgbParams)
                }
            }
        }
    }

    private fun updateSwitchUI(isOn: Boolean) {
        switchItem.setTitle(getString(if (isOn) R.string.SWITCH_ON else R.string.SWITCH_OFF))
        switchItem.setLeftIcon(if (isOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off)
    }

    private fun updateEnabled(isOn: Boolean) {
        if (isOn) {
            commonMask.hiddenMask()
        } else {
            commonMask.showMask()
        }
    }

    /**
     * lifecycleScope also cancels on destroy; this also stops jobs still listed in coroutineJobs.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: xxx")
        coroutineJobs.forEach { it.cancel() }
    }

    /**
     * Initialized when the activity is constructed, so it already exists when setupViews registers
     * it in onCreate even though it is declared last.
     */
    private val onProgressChangeListener =
        object : CustomSlider.OnProgressChangeListener {
            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                if (fromUser) {
                    // Only changes marked as coming from the user send a command.
                    handleBrightChange(value, false)
                }
                Log.i(TAG, "实时进度: $value%")
            }

            override fun onStartTrackingTouch() {
                Log.i(TAG, "开始调节")
                // Marks the start of a drag on the guard shared with the brightness report flow.
                brightStatusGuard.startControlling()
            }

            override fun onStopTrackingTouch(finalValue: Float) {
                Log.i(TAG, "滑动事件结束 当前进度条为 $finalValue")
                handleBrightChange(
                    finalValue,
                    true
                )
                // Ends the controlling state only after the final value has been handed to
                // handleBrightChange.
                brightStatusGuard.endControlling()
            }
        }
}
