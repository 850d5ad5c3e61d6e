/*
 * Shows a detail screen for a thermostat-style device: the current temperature, a grid of work
 * modes and a half-circle dial for the target temperature. All of these are driven by a protocol
 * object built from the device's uiid. onCreate wires the views and then starts loadDeviceData,
 * which fetches the device row, fills the mode list, and for each online-status emission launches
 * three observers that push readings into the views. User input becomes change params sent through
 * changeDeviceStatusWithErrorHandle: mode taps, dial releases and the +/- buttons. A lock button
 * disables the dial, and unlocking it needs a confirm dialog. Launched jobs are kept in
 * coroutineJobs so a reload or onDestroy can cancel them.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar
import com.galrenex.nspanelpro.ui.layout.HalfCircleSeekBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.DeviceStatusGuard

import com.veltaFen.R

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ThirdPartyThermostatActivity : BaseDetailActivity() {

    companion object {
        /**
         * Tag used by every Log call in this class.
         */
        private const val TAG = "ThirdPartyThermostatAct"
    }

    // UI Components
    private lateinit var statusBlock: ConstraintLayout
    private lateinit var originTempIcon: ImageView
    private lateinit var originTempText: TextView
    private lateinit var lockButton: ImageView
    /**
     * Hidden by updateSupportedModes when the protocol reports no mappable modes.
     */
    private lateinit var modeRecyclerView: RecyclerView

    /**
     * Kept as a field so refreshSpanCount can change the column count on resume without rebuilding
     * the adapter.
     */
    private lateinit var modeLayoutManager: GridLayoutManager
    /**
     * Reports taps as Int mode codes and marks the current mode through setSelectedMode.
     */
    private lateinit var modeAdapter: ThirdPartyThermostatModeAdapter

    /**
     * Composite view: a HalfCircleSeekBar plus btnIncrease, btnDecrease and a value text. Its
     * progress is in display units, meaning the raw device value divided by the protocol's
     * threshold.
     */
    private lateinit var enhancedSeekBar: EnhancedSeekBar

    // Dependencies
    private lateinit var protocol: BaseProtocol
    /**
     * Stays null until the repository lookup in loadDeviceData returns a row. The two send
     * handlers do nothing while it is null.
     */
    private var deviceEntity: DeviceEntity? = null

    /**
     * Holds the outer loading job and every observer job it launches, so loadDeviceData and
     * onDestroy can cancel them together.
     */
    private val coroutineJobs = mutableListOf<Job>()

    /**
     * One instance is shared by observeTargetTemperature, which wraps the reported flow, and
     * handleTargetTemperature, which wraps the send. It is created on first use.
     */
    private val manualTargetTempStatusGuard by lazy {
        DeviceStatusGuard()
    }

    // Version styles
    private val versionStyles = VersionUtils.inchHandler(
        handle4Inch = {
            mapOf(
                "tempHumidityIcon" to listOf(
                    VersionViewStyle.IconStyle(48f, 48f),
                ),
                "tempHumidityText" to listOf(
                    VersionViewStyle.TextStyle(textSizeSp = 28f)
                ),
                "lockButton" to listOf(
                    VersionViewStyle.IconStyle(60f, 60f),
                    VersionViewStyle.MarginStyle(100),
                ),
                "modeRecycler" to listOf(
                    VersionViewStyle.MarginStyle(null, 14)
                ),
                "enhancedSeekBar" to listOf(
                    VersionViewStyle.LayoutSizeStyle(360f, 360f),
                    VersionViewStyle.MarginStyle(null, 10, -180),
                ),
                "tvValue" to listOf(
                    VersionViewStyle.TextStyle(textSizeSp = 32f)
                ),
                "btnIncrease" to listOf(
                    VersionViewStyle.LayoutSizeStyle(50f, 50f),
                    VersionViewStyle.MarginStyle(40, null, null, 10)
                ),
                "btnDecrease" to listOf(
                    VersionViewStyle.LayoutSizeStyle(50f, 50f),
                    VersionViewStyle.MarginStyle(40, 10)
                )
            )
        },
        handle47Inch = {
            VersionUtils.orientationHandler(
                handlePortrait = {
                    mapOf(
                        "tempHumidityIcon" to listOf(
                            VersionViewStyle.IconStyle(60f, 60f),
                        ),
                        "tempHumidityText" to listOf(
                            VersionViewStyle.TextStyle(textSizeSp = 32f)
                        ),
                        "lockButton" to listOf(
                            VersionViewStyle.IconStyle(64f, 64f),
                            VersionViewStyle.MarginStyle(300),
                        ),
                        "modeRecycler" to listOf(
                            VersionViewStyle.MarginStyle(null, 20)
                        ),
                        "enhancedSeekBar" to listOf(
                            VersionViewStyle.LayoutSizeStyle(420f, 420f),
                            VersionViewStyle.MarginStyle(null, -10, -210),
                        ),
                        "tvValue" to listOf(
                            VersionViewStyle.TextStyle(textSizeSp = 40f)
                        ),
                        "btnIncrease" to listOf(
                            VersionViewStyle.LayoutSizeStyle(60f, 60f),
                            VersionViewStyle.MarginStyle(50, null, null, 20)
                        ),
                        "btnDecrease" to listOf(
                            VersionViewStyle.LayoutSizeStyle(60f, 60f),
                            VersionViewStyle.MarginStyle(50, 20)
                        )
                    )
                },
                handleLandscape = null
            )
        }
    ) ?: emptyMap()

    /**
     * The layout is set before super.onCreate. deviceId and uiid come from BaseDetailActivity and
     * are read only after super returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_detail_third_party_thermostat)
        super.onCreate(savedInstanceState)

        // Calling finish() inside onCreate skips onStart and onResume, so refreshSpanCount never
        // touches the uninitialised layout manager.
        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }

        // Must be assigned before setupViews, because setupSeekBar and every observer type-check
        // protocol against the function interfaces.
        protocol = UIIDCommonConfig.createProtocol(uiid)

        setupViews()
        // Runs after setupViews because it reads the lateinit view fields.
        applyVersionStyles()
        loadDeviceData()
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the mode columns on every resume, e.g. 3 in 4.7-inch portrait and 1 in
        // landscape.
        refreshSpanCount()
    }

    private fun setupViews() {
        statusBlock = findViewById(R.id.statusBlock)
        originTempIcon = findViewById(R.id.iv_temp)
        originTempText = findViewById(R.id.originTempText)
        lockButton = findViewById(R.id.lockButton)
        enhancedSeekBar = findViewById(R.id.enhancedSeekBar)
        modeRecyclerView = findViewById(R.id.modeRecyclerView)

        setupModeRecycler()
        setupSeekBar()

        lockButton.setOnClickListener {
            handleLock()
        }
    }


    private fun setupModeRecycler() {
        // Mode values reach the handler as Int before being turned into change params.
        modeAdapter = ThirdPartyThermostatModeAdapter { modeValue ->
            handleWorkMode(modeValue)
        }
        // The initial column count comes from the same rule that refreshSpanCount applies later.
        modeLayoutManager = GridLayoutManager(this, getSpanCount())
        modeRecyclerView.layoutManager = modeLayoutManager
        modeRecyclerView.adapter = modeAdapter
    }

    private fun setupSeekBar() {
        val protocolProvider = protocol
        // Only a protocol implementing TargetTemperatureFunction configures step and range.
        // Otherwise the dial keeps its own defaults.
        if (protocolProvider is TargetTemperatureFunction) {
            val step = protocolProvider.targetTemperatureStep(deviceId)
            enhancedSeekBar.seekBar.setStep(step)

            // Min and max are divided by the threshold to turn raw device values into displayed
            // degrees; for instance, raw 50 and 350 with a threshold of 10 give 5 and 35.
            enhancedSeekBar.seekBar.setMinMaxProgress(
                protocolProvider.targetTemperatureMinValue(deviceId) /
                        protocolProvider.targetTemperatureThreshold,
                protocolProvider.targetTemperatureMaxValue(deviceId) /
                        protocolProvider.targetTemperatureThreshold
            )
        }

        enhancedSeekBar.setValueText(enhancedSeekBar.context.getString(R.string.SET_TO))

        // The dial starts in its empty state at the minimum until the first reported target
        // arrives.
        enhancedSeekBar.setNullValue()
        enhancedSeekBar.seekBar.setProgress(enhancedSeekBar.seekBar.minProgress, false)

        // The +/- buttons send a command on every click and echo the new value on the dial
        // straight away.
        enhancedSeekBar.setOnBtnClickListener(object: EnhancedSeekBar.OnBtnClickListener {
            override fun OnBtnClicked(progress: Float) {
                handleTargetTemperature(progress)
                updateProgressDisplay(progress)
            }
        })
        // Dragging only updates the display. The command is sent on release, so one gesture
        // produces one send.
        enhancedSeekBar.seekBar.setOnProgressChangeListener(object: HalfCircleSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(progress: Float) {
                updateProgressDisplay(progress)
            }

            override fun onStopTrackingTouch(progress: Float) {
                handleTargetTemperature(progress)
                updateProgressDisplay(progress)
            }
        })
    }

    /**
     * Each lookup is skipped when its key is missing, so an empty style map leaves every view as
     * the layout defines it.
     */
    private fun applyVersionStyles() {
        versionStyles["tempHumidityIcon"]?.let { ViewStyleApplier.applyStyles(originTempIcon, it) }
        versionStyles["tempHumidityText"]?.let { ViewStyleApplier.applyStyles(originTempText, it) }

        versionStyles["statusBlock"]?.let { ViewStyleApplier.applyStyles(statusBlock, it) }

        versionStyles["lockButton"]?.let { ViewStyleApplier.applyStyles(lockButton, it) }
        versionStyles["modeRecycler"]?.let { ViewStyleApplier.applyStyles(modeRecyclerView, it) }

        versionStyles["enhancedSeekBar"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar, it) }
        // Only the first style is used, and only when it is a TextStyle. The value text lives
        // inside the composite view, so its size goes through setValueTextSize.
        versionStyles["tvValue"]?.let {
            it.firstOrNull()?.let { style ->
                if (style is VersionViewStyle.TextStyle) {
                    enhancedSeekBar.setValueTextSize(style.textSizeSp)
                }
            }
        }
        // The +/- buttons are child views of enhancedSeekBar, so they are styled separately from
        // the seek bar itself.
        versionStyles["btnIncrease"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar.btnIncrease, it) }
        versionStyles["btnDecrease"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar.btnDecrease, it) }
    }

    private fun loadDeviceData() {
        // Cancels any earlier load and its observers, so calling this again does not duplicate
        // collectors.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        val j = lifecycleScope.launch {
            val deviceRepository = DeviceRepository.getInstance(this@ThirdPartyThermostatActivity)
            val deviceEntityData = deviceRepository.getDeviceById(deviceId)

            // A missing device ends the load here. Nothing is observed, and the dial stays in its
            // empty state.
            deviceEntity = deviceEntityData ?: return@launch

            // For group devices, the left_group block is made invisible, so it keeps its space in
            // the layout.
            if (deviceEntity?.type == "group") {
                findViewById<ConstraintLayout>(R.id.left_group).visibility = View.INVISIBLE
            }
            // The mode items are built before observation starts, so the adapter already holds
            // items when the first mode value arrives.
            updateSupportedModes()
            // collectLatest cancels the previous coroutineScope, along with its three child
            // observers, whenever a new online status arrives. It then launches fresh observers
            // bound to that status.
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { onlineStatus -> coroutineScope {
                Log.d(TAG, "loadDeviceData: end")
                coroutineJobs.add(launch {
                    observeTemperature(onlineStatus)
                })

                coroutineJobs.add(launch {
                    observeWorkMode(onlineStatus)
                })

                coroutineJobs.add(launch {
                    observeTargetTemperature(onlineStatus)
                })
            } }
        }
        coroutineJobs.add(j)
    }

    /**
     * A numeric reading is divided by currentTemperatureThreshold and formatted to one decimal
     * with Locale.US, so the separator is always a dot: raw 235 with threshold 10 shows "23.5℃".
     * Any non-number shows "--℃", and a null flow returns at once.
     */
    private suspend fun observeTemperature(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val protocolProvider = protocol
        if (protocolProvider is SensorTemperatureFunction) {
            protocolProvider.getCurrentTemperature(onlineStatus, deviceId)?.collectLatest { temperature ->
                Log.d(TAG, "observeTemperature > temperature: $temperature")
                val temperatureValue = if (temperature is Number) {
                    val rawTemp = temperature.toFloat()
                    val tempFloat = rawTemp / protocolProvider.currentTemperatureThreshold
                    String.format(Locale.US, "%.1f", tempFloat)
                } else {
                    "--"
                }
                originTempText.text = "$temperatureValue℃"
            }
        }
    }

    /**
     * Every reported mode, including null, is forwarded to the adapter's selection.
     */
    private suspend fun observeWorkMode(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val protocolProvider = protocol
        if (protocolProvider is WorkModeFunction) {
            protocolProvider.getWorkModeFlow(onlineStatus, deviceId)?.collectLatest { mode ->
                Log.d(TAG, "observeWorkMode > workMode: $mode")
                updateButtonState(mode)
            }
        }
    }

    /**
     * The reported target flow is collected only through the guard's wrap. If wrap yields null,
     * nothing is collected.
     */
    private suspend fun observeTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val protocolProvider = protocol
        if (protocolProvider is TargetTemperatureFunction) {
            manualTargetTempStatusGuard.wrap(protocolProvider.getTargetTemperatureFlow(onlineStatus, deviceId))?.collectLatest { targetTemp ->
                Log.d(TAG, "observeTargetTemperature > targetTemperature: $targetTemp")
                updateProgressDisplay(targetTemp)
            }
        }
    }

    /**
     * Called both for device reports and right after user input. A null value resets the dial to
     * its empty state at the minimum, and any other value sets the dial and shows the number.
     */
    fun updateProgressDisplay(progress: Float?) {
        if (progress != null) {
            enhancedSeekBar.seekBar.setProgress(progress, false)
            enhancedSeekBar.setNormalValue()
            enhancedSeekBar.updateValueDisplay(progress)
        } else {
            enhancedSeekBar.setNullValue()
            enhancedSeekBar.seekBar.setProgress(enhancedSeekBar.seekBar.minProgress, false)
        }
    }

    fun updateButtonState(workMode: Int?) {
        modeAdapter.setSelectedMode(workMode)
    }

    /**
     * The result is truncated to Int, e.g. 400 dp at density 2.0 gives 800 px.
     */
    fun Int.dpToPixels(context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Both callbacks are optional. A button without a callback just dismisses the dialog.
     */
    private fun showConfirmDialog(
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ) {
        val dialog = Dialog(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.custom_confirm_dialog, null)
        Log.d(TAG, "showConfirmDialog: ${ViewGroup.LayoutParams.WRAP_CONTENT}")

        dialog.setContentView(dialogView)
        dialog.setCancelable(true)
        // The window size is set three times. The last step, the attributes assignment with a
        // fixed 400×260 dp centred size, is the one left in effect.
        dialog.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // A transparent window background means only the inflated layout's own background
            // shows.
            setBackgroundDrawableResource(android.R.color.transparent)

            setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

            attributes = attributes?.apply {
                width = 400.dpToPixels(context)
                height = 260.dpToPixels(context)

                gravity = Gravity.CENTER
            }

        }
        // Each button runs its callback and then dismisses. Because the dialog is cancelable, back
        // or an outside tap closes it without running either callback.
        dialogView.findViewById<CardView>(R.id.btnCancel).setOnClickListener {
            onCancel?.invoke()
            dialog.dismiss()
        }
        dialogView.findViewById<CardView>(R.id.btnConfirm).setOnClickListener {
            onConfirm?.invoke()
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * lockButton.isSelected carries the lock state. Locking happens immediately by hiding the
     * buttons and disabling the dial. Unlocking is reverted only in onConfirm, so cancelling
     * leaves the dial locked.
     */
    private fun handleLock() {
        if (lockButton.isSelected) {
             showConfirmDialog(
                 onConfirm =  {
                     lockButton.isSelected = !lockButton.isSelected
                     enhancedSeekBar.setBtnInvisible(false)
                     enhancedSeekBar.seekBar.isEnabled = true
                 }
             )
        } else {
            lockButton.isSelected = !lockButton.isSelected
            enhancedSeekBar.setBtnInvisible(true)
            enhancedSeekBar.seekBar.isEnabled = false
        }
    }

    /**
     * Sends only when the protocol implements both TargetTemperatureFunction and WorkModeFunction
     * and the device row is loaded. The send runs inside the same guard that wraps the reported
     * target flow.
     */
    private fun handleTargetTemperature(targetTemperature: Float) {
        val protocolProvider = protocol
        if (protocolProvider is TargetTemperatureFunction && protocolProvider is WorkModeFunction) {
            deviceEntity?.let { device ->
                val params = protocolProvider.getChangeTargetTemperatureParams(targetTemperature)
                manualTargetTempStatusGuard.handleReportStatus {
                    changeDeviceStatusWithErrorHandle(this, device.deviceId, params)
                }
            }
        }
    }

    /**
     * Launched in lifecycleScope, so a send still in flight is cancelled with the activity. The
     * adapter's selection is not changed here; it follows the work-mode flow.
     */
    private fun handleWorkMode(workModeValue: Int) {
        val protocolProvider = protocol
        if (protocolProvider is WorkModeFunction) {
            deviceEntity?.let { device ->
                val params = protocolProvider.getChangeWorkModeParams(workModeValue)
                lifecycleScope.launch {
                    changeDeviceStatusWithErrorHandle(this@ThirdPartyThermostatActivity, device.deviceId, params)
                }
            }
        }
    }

    /**
     * The span count is assigned only when it actually differs from the current one.
     */
    private fun refreshSpanCount() {
        val newSpanCount = getSpanCount()
        if (newSpanCount != modeLayoutManager.spanCount) {
            modeLayoutManager.spanCount = newSpanCount
        }
    }

    /**
     * 4-inch screens get 2 columns, 4.7-inch portrait gets 3 and landscape gets 1. A null from
     * either handler falls back to 1 inside and 2 outside.
     */
    private fun getSpanCount(): Int {
        return VersionUtils.inchHandler(
            handle4Inch = { 2 },
            handle47Inch = {
                VersionUtils.orientationHandler(
                    handlePortrait = { 3 },
                    handleLandscape = { 1 }
                ) ?: 1
            }
        ) ?: 2
    }

    /**
     * A protocol without WorkModeFunction leaves the mode grid untouched.
     */
    private fun updateSupportedModes() {
        val provider = protocol as? WorkModeFunction
        if (provider == null) {
            return
        }
        val modeItems = buildModeItems(provider.getSupportModeList(deviceId))
        // The current mode is marked in submitList's commit callback, so the selection is applied
        // after the new items are in place.
        modeAdapter.submitList(modeItems) {
            updateButtonState(provider.getWorkMode(deviceId))
        }
        // With no mappable modes the grid is removed from layout entirely rather than left empty.
        modeRecyclerView.visibility = if (modeItems.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Values that cannot be read as Int, or that have no label, are dropped. For example, [1, "3",
     * 9, "x"] yields items for 1 (manual) and 3 (cool).
     */
    private fun buildModeItems(rawList: List<Any>?): List<ThirdPartyThermostatModeAdapter.ModeItem> {
        if (rawList.isNullOrEmpty()) {
            return emptyList()
        }
        return rawList
            .mapNotNull { it.toSafeInt() }
            .mapNotNull { value ->
                mapSupportedMode(value)?.let { ThirdPartyThermostatModeAdapter.ModeItem(value, it) }
            }
    }

    /**
     * Only codes 0 through 5 have labels. Any other code returns null and is left out of the grid.
     */
    private fun mapSupportedMode(value: Int): String? {
        val resId = when (value) {
            0 -> R.string.MODE_OFF
            1 -> R.string.THERMOSTAT_MANUAL
            2 -> R.string.THERMOSTAT_HEAT
            3 -> R.string.THERMOSTAT_COOL
            4 -> R.string.THERMOSTAT_FAN
            5 -> R.string.THERMOSTAT_SLEEP
            else -> null
        }
        return resId?.let { getString(it) }
    }

    /**
     * Numbers are truncated (2.9 becomes 2), numeric strings are parsed, and anything else,
     * including null, gives null.
     */
    private fun Any?.toSafeInt(): Int? {
        return when (this) {
            is Number -> toInt()
            is String -> toIntOrNull()
            else -> null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ThirdPartyThermostatActivity")
        // Cancels every tracked job, matching the cancellation done at the start of
        // loadDeviceData.
        coroutineJobs.forEach { it.cancel() }
    }
}
