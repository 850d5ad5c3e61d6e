/*
 * Shows and controls a single thermostat room. onCreate reads the room id from the intent, binds
 * the views and applies size overrides. loadRoomData then fetches the room entity, sets the nav
 * title and the seek bar range, and subscribes to the room's runtime status flow, passing each
 * status to applyRoomStatus. The internal update methods repaint temperature, humidity, target,
 * work state, buttons, retry banner and boost timer. User actions split by room type: TRV rooms
 * send device commands built by trvProtocol, and other rooms call the thermostat system service.
 * Running coroutine jobs are kept in fields and a list, and are cancelled together in onDestroy.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.WorkState
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.utils.WeatherUtil
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.launchThermostatOperation
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar
import com.galrenex.nspanelpro.ui.layout.HalfCircleSeekBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.galrenex.nspanelpro.utils.DialogHelper
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.galrenex.nspanelpro.utils.requireThermostatSystemService
import com.galrenex.nspanelpro.utils.ThermostatSystemTempUtil
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Views and roomId are lateinit and bound in onCreate. roomEntity is assigned only once the
 * coroutine in loadRoomData has found the room, so handlers that read it depend on that load
 * having finished.
 */
class ThermostatSystemRoomActivity : BaseActivity() {

    companion object {
        private const val DEFAULT_MAX_TEMP_C = 35f
        /**
         * Used only as the thumb position shown before the room's real target range and target
         * temperature are known.
         */
        private const val DEFAULT_MIN_TEMP_C = 4f
        private const val TAG = "ThermostatSystemRoomActivity"
        /**
         * The same key is written by launch and read in onCreate; a missing value makes onCreate
         * close the screen.
         */
        private const val EXTRA_ROOM_ID = "room_id"

        /**
         * Starts the room screen for the given room id; the id must match a room the repository
         * can find, or loadRoomData finishes the activity.
         */
        fun launch(context: Context, roomId: String) {
            val intent = Intent(context, ThermostatSystemRoomActivity::class.java)
            intent.putExtra(EXTRA_ROOM_ID, roomId)
            context.startActivity(intent)
        }

    }

    // UI Components
    private lateinit var manualButton: LinearLayout
    private lateinit var manualIcon: ImageView
    private lateinit var manualText: TextView

    /**
     * Each mode button is a LinearLayout whose icon and background are swapped by the matching
     * handle*ButtonActive method; the text views only receive version styles.
     */
    private lateinit var autoButton: LinearLayout
    private lateinit var autoIcon: ImageView
    private lateinit var autoText: TextView

    private lateinit var enableButton: LinearLayout
    private lateinit var enableIcon: ImageView
    private lateinit var enableText: TextView


    /**
     * Dimmed to half alpha together with the temperature text and the humidity views whenever
     * updateLastSyncTime reports the temperature source offline.
     */
    private lateinit var originTempIcon: ImageView

    private lateinit var originHumidityIcon: ImageView

    private lateinit var navBar: CustomNavBar
    private lateinit var enhancedSeekBar: EnhancedSeekBar
    /**
     * Its isSelected flag is the lock state: handleLock toggles it, and updateEnabledByMode reads
     * it to decide whether the step buttons and seek bar stay usable in manual mode.
     */
    private lateinit var lockButton: ImageView
    private lateinit var statusBlock: ConstraintLayout
    private lateinit var originTempText: TextView

    private lateinit var originHumidityText: TextView

    private lateinit var ivWorkState: ImageView   // 状态图标
    private lateinit var tvWorkState: TextView    // 状态文本（如 Heating）

    private lateinit var tvLastSyncTime: TextView       // 显示上次同步时间（如 Updated: 24 min. ago）

    /**
     * Shown only while the runtime status reports a pending retry with a next retry time; hidden
     * again by the close button or by handleRetryNotification.
     */
    internal lateinit var notifyControlRetry: View       // 引入的布局根视图
    private lateinit var notifyTitle: TextView          // 标题
    private lateinit var notifyDesc: TextView           // 描述
    private lateinit var notifyCloseBtn: ImageView      // 关闭按钮

    /**
     * Visible only while updateTimerTips has an end time to count down to; its text is rewritten
     * by updateBoostCountdownText.
     */
    internal lateinit var timerTips: com.google.android.material.card.MaterialCardView //右上角定时器图标及描述
    private lateinit var timerTipsText: TextView
    /**
     * Built once when the activity is constructed. Keys are looked up by name in
     * applyVersionStyles, and any key that is absent, or a null result from inchHandler (which
     * becomes an empty map), simply leaves that view's layout values untouched.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler({
        mapOf(
            "tempHumidityIcon" to listOf(VersionViewStyle.IconStyle(38f, 38f)),
            "tempHumidityText" to listOf(VersionViewStyle.TextStyle(24f)),
            "modeText" to listOf(VersionViewStyle.TextStyle(24f)),
            "modeBtn" to listOf(VersionViewStyle.LayoutSizeStyle(210f, 64f),  VersionViewStyle.MarginStyle(bottomDp = 12)),
            "lockButton" to listOf(VersionViewStyle.IconStyle(58f, 58f), VersionViewStyle.MarginStyle(110, null, null, null)),
            "enhancedSeekBar" to listOf(VersionViewStyle.LayoutSizeStyle(360f, 360f), VersionViewStyle.MarginStyle(null, 10, -180, null)),
            "tvValue" to listOf(VersionViewStyle.TextStyle(32f)),
            "btnIncrease" to listOf(VersionViewStyle.LayoutSizeStyle(50f, 50f), VersionViewStyle.MarginStyle(40, null, null, 10)),
            "btnDecrease" to listOf(VersionViewStyle.LayoutSizeStyle(50f, 50f), VersionViewStyle.MarginStyle(40, 10, null, null))
        )
    }) {
        // This nested map covers only the seek bar, its value text and its step buttons, with
        // larger sizes than the outer map uses for the same keys.
        VersionUtils.orientationHandler({
            mapOf(
                "enhancedSeekBar" to listOf(VersionViewStyle.LayoutSizeStyle(420f, 420f), VersionViewStyle.MarginStyle(null, -10, -210, null)),
                "tvValue" to listOf(VersionViewStyle.TextStyle(40f)),
                "btnIncrease" to listOf(VersionViewStyle.LayoutSizeStyle(60f, 60f), VersionViewStyle.MarginStyle(50, null, null, 20)),
                "btnDecrease" to listOf(VersionViewStyle.LayoutSizeStyle(60f, 60f), VersionViewStyle.MarginStyle(50, 20, null, null))
            )
        }, null)
    } ?: emptyMap()

    // Data
    internal lateinit var roomId: String
    internal lateinit var roomEntity: ThermostatRoomEntity
    /**
     * Set only for TRV rooms whose temperature source device exists in the repository. While it
     * stays null, every TRV handler's type check fails and the handler does nothing.
     */
    private var trvProtocol: BaseProtocol? = null

    // 存储所有协程 Job，用于统一取消
    private val coroutineJobs = mutableListOf<Job>()

    //Utils
    private val deviceRepository by lazy { DeviceRepository.getInstance(this) }
    /**
     * Process-wide status source: runtime status is both read on demand and observed as a flow
     * through this instance.
     */
    private val statusManager by lazy { ThermostatSystemStatusManager.getInstance(this) }
    internal val roomRepository by lazy { ThermostatRoomRepositoryImpl.getInstance(this) }

    //温度单位
    private var thermostatSystemUnit: TemperatureUnit? = TemperatureUnit.Celsius
    /**
     * Seek bar range recomputed on every loadRoomData call from the room's targetTempConfig and
     * the current unit; both values start at 0 until the first load completes.
     */
    private var circleTargetMinC: Float = 0f
    private var circleTargetMaxC: Float = 0f

    //手动设置房间恒温器目标温度Guard
    private val manualTargetTempStatusGuard by lazy { DeviceStatusGuard() }

    //定时器更新同步设备时间
    private var syncTimeUpdateJob: Job? = null
    /**
     * Only one retry countdown and one boost countdown may run at a time; each start method
     * cancels the previous job before storing the new one.
     */
    private var retryCountdownJob: Job? = null
    private var boostCountdownJob: Job? = null

    /**
     * The layout is inflated before super.onCreate, and the intent is read right after it, so an
     * absent id ends the screen before any view setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_thermostat_system_room)
        super.onCreate(savedInstanceState)

        // Get room ID from intent
        roomId = intent.getStringExtra(EXTRA_ROOM_ID) ?: run {
            // Returning here keeps the remaining setup from running with roomId never assigned.
            Log.e(TAG, "Room ID is missing!")
            finish()
            return
        }

        // Order matters: views must be bound before the nav bar listeners, version styles and the
        // load coroutine touch them.
        setupViews()
        setupNavBar()
        applyVersionStyles()
        loadRoomData()
    }

    /**
     * Binds every lateinit view and wires all listeners; anything that reads a view before this
     * runs would throw UninitializedPropertyAccessException.
     */
    private fun setupViews() {
        navBar = findViewById(R.id.navBar)

        statusBlock = findViewById(R.id.statusBlock)

        originTempIcon = findViewById(R.id.iv_temp)
        originTempText = findViewById(R.id.originTempText)
        originHumidityIcon = findViewById(R.id.iv_humidity)
        originHumidityText = findViewById(R.id.originHumidityText)

        timerTips = findViewById(R.id.timerTips)
        timerTipsText = findViewById(R.id.timerTipsText)

        enableButton = findViewById(R.id.enableButton)
        enableIcon = findViewById(R.id.enableIcon)
        enableText = findViewById(R.id.enableText)

        manualButton = findViewById(R.id.manualButton)
        manualIcon = findViewById(R.id.manualIcon)
        manualText = findViewById(R.id.manualText)

        autoButton = findViewById(R.id.autoButton)
        autoIcon = findViewById(R.id.autoIcon)
        autoText = findViewById(R.id.autoText)

        lockButton = findViewById(R.id.lockButton)
        enhancedSeekBar = findViewById(R.id.enhancedSeekBar)

        ivWorkState = findViewById(R.id.ivWorkState)
        tvWorkState = findViewById(R.id.tvWorkState)

        tvLastSyncTime = findViewById(R.id.lastSyncTime)

        // 初始化通知栏
        notifyControlRetry = findViewById<View>(R.id.notifyControlRetry)
        // The banner's title, description and close button are looked up inside the included
        // layout root rather than the whole window.
        notifyTitle = notifyControlRetry.findViewById<TextView>(R.id.notifyTitle)
        notifyDesc = notifyControlRetry.findViewById<TextView>(R.id.notifyDesc)
        notifyCloseBtn = notifyControlRetry.findViewById<ImageView>(R.id.closeBtn)

        // The seek bar starts in its empty state at the default minimum until a status with a
        // target temperature arrives.
        enhancedSeekBar.setNullValue()
        enhancedSeekBar.seekBar.setProgress(DEFAULT_MIN_TEMP_C, false)

        // The step buttons report the new progress in the displayed unit; handleTargetTemperature
        // converts it to Celsius before sending.
        enhancedSeekBar.setOnBtnClickListener(object : EnhancedSeekBar.OnBtnClickListener {
            override fun OnBtnClicked(progress: Float) {
                handleTargetTemperature(progress)
            }
        })

        enhancedSeekBar.seekBar.setOnProgressChangeListener(object :
            HalfCircleSeekBar.OnProgressChangeListener {
            // Intentionally empty: intermediate drag positions are not sent, only the value where
            // the finger is lifted.
            override fun onProgressChanged(progress: Float) {
            }

            override fun onStopTrackingTouch(progress: Float) {
                handleTargetTemperature(progress)
            }
        })


        // A coroutine is launched because the pre-check is a suspend function that reads from the
        // device repository; a false result means a device was offline and a toast was shown, so
        // the mode is left unchanged.
        manualButton.setOnClickListener {
            lifecycleScope.launch {
                // 前置处理 房间状态检查与设备状态检查
                if (!beforeHandleButtonClickCheck(ControlMode.MANUAL))
                    return@launch
                handleButtonClick(ControlMode.MANUAL)

            }
        }

        autoButton.setOnClickListener {
            lifecycleScope.launch {
                if (!beforeHandleButtonClickCheck(ControlMode.AUTO))
                    return@launch
                handleButtonClick(ControlMode.AUTO)
            }
        }
        enableButton.setOnClickListener {
            lifecycleScope.launch {
                if (!beforeHandleButtonClickCheck(ControlMode.OFF))
                    return@launch
                handleButtonClick(ControlMode.OFF)
            }
        }

        lockButton.setOnClickListener {
            handleLock()
        }
        // When a retry with a known device is in progress, the service is asked to cancel it. In
        // every case the banner is hidden and its countdown stopped locally, so a closed banner
        // stays hidden until the next status reports a retry.
        notifyCloseBtn.setOnClickListener {
            val state = statusManager.getRoomRuntimeStatus(roomId)
            if (state?.isRetrying == true && state.retryDeviceId != null) {
                launchThermostatOperation {
                    // 用户主动取消重试
                    requestCancelRoomRetry()
                }
                Log.d(TAG, "用户取消重试")
            }
            notifyControlRetry.visibility = View.GONE
            retryCountdownJob?.cancel()
        }
    }

    private fun setupNavBar() {
        navBar.onLeftButtonClickListener = {
            finish()
        }

        // Opens the room edit screen; this reads roomEntity, so it relies on loadRoomData having
        // assigned it.
        navBar.onRightButtonClickListener = {
            ThermostatSystemEditActivity.launchForEditRoom(
                this,
                roomEntity.systemId,
                roomEntity.id
            )
        }

        // handleBoostButtonClick launches its own coroutine, so this outer launch only adds a
        // wrapper around it.
        navBar.setOnOtherRightButtonClickListener {
            lifecycleScope.launch {
                handleBoostButtonClick()
            }
        }
    }

    /**
     * Called with init=true from onCreate to also start the status subscription, and with
     * init=false from onResume to refresh only the entity, title and range. Because onResume
     * follows onCreate, the room is fetched twice on first open.
     */
    private fun loadRoomData(init: Boolean = true) {
        lifecycleScope.launch {
            try {
                val room = roomRepository.getThermostatRoomById(roomId)
                // A deleted or unknown room closes the screen instead of showing empty data.
                if (room == null) {
                    Log.e(TAG, "Room not found: $roomId")
                    finish()
                    return@launch
                }

                roomEntity = room

                // Room type decides the extra wiring: TRV rooms resolve a protocol from the source
                // device's uiId and may hide the boost icon, SensorVirtualSwitch rooms observe the
                // system's execution status.
                if (roomEntity.type == ThermostatRoomType.TRV) {
                    val trvDeviceEntity =
                        deviceRepository.getDeviceById(roomEntity.temperatureSourceDeviceId)
                    if (trvDeviceEntity != null) {
                        trvProtocol = UIIDCommonConfig.createProtocol(trvDeviceEntity.uiId)
                        handleBoostVisible()
                    }
                } else if (roomEntity.type == ThermostatRoomType.SensorVirtualSwitch) {
                    observerSystemState()
                }

                navBar.setTitle(room.name)

                // The unit comes from the runtime status, not the entity. With no status yet, unit
                // is null, and both the range conversion and later displays fall back to Celsius
                // behaviour because null never equals Fahrenheit.
                val roomRuntimeStatus = statusManager.getRoomRuntimeStatus(roomId)
                val unit = roomRuntimeStatus?.temperatureUnit

                Logger.d(TAG, "首次取出 Room 单位: $unit")

                thermostatSystemUnit = unit   // 通常是 C 或 F

                circleTargetMinC =
                    ThermostatSystemTempUtil.getTemperatureBySlots(room.targetTempConfig.min, unit ?: TemperatureUnit.Celsius)

                circleTargetMaxC =
                    ThermostatSystemTempUtil.getTemperatureBySlots(room.targetTempConfig.max, unit ?: TemperatureUnit.Celsius)

                Logger.d(
                    TAG,
                    "初始化滑条范围值：$circleTargetMinC - $circleTargetMaxC"
                )

                // Update circlebar range

                enhancedSeekBar.seekBar.setMinMaxProgress(circleTargetMinC, circleTargetMaxC)

                if (init) {
                    loadDeviceData()
                }

            } catch (e: Exception) {
                Log.e(TAG, "Failed to load room data: ${e.message}")
                finish()
            }
        }
    }

    /**
     * Cancels and clears every job in coroutineJobs before adding the new status collector, so the
     * list holds only jobs started after this point.
     */
    private fun loadDeviceData() {
        // 取消之前的所有 Job
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 订阅状态更新
        val job = lifecycleScope.launch {
            // collectLatest cancels an unfinished applyRoomStatus for an older status as soon as a
            // newer one is emitted, so the screen always converges on the latest state.
            statusManager.observeRoomRuntimeStatus(roomId).collectLatest { status ->
                applyRoomStatus(status)
            }
        }
        coroutineJobs.add(job)

        // 启动定时器更新最后同步时间
        startSyncTimeUpdateTimer()
    }

    /**
     * Collects the execution status of the room's whole system and forwards each value to
     * observeExecDeviceStatus; the job is tracked in coroutineJobs for cancellation in onDestroy.
     */
    private fun observerSystemState() {
        coroutineJobs += lifecycleScope.launch {
            ThermostatSystemStatusManager.getInstance(this@ThermostatSystemRoomActivity)
                .observeSystemExecStatus(roomEntity.systemId)
                .collectLatest { status ->
                    observeExecDeviceStatus(status)
                }
        }
    }

    /**
     * Update current temperature display
     */
    internal fun updateCurrentTemperature(tempC: Float?) {
        // The input is always Celsius. Fahrenheit is shown as a whole number via WeatherUtil,
        // Celsius with one decimal using Locale.US so the separator is a dot, e.g. 21.46 becomes
        // "21.5 ℃"; null shows dashes.
        val isF = thermostatSystemUnit == TemperatureUnit.Fahrenheit

        val text = when {
            isF -> {
                if (tempC != null) {
                    "${WeatherUtil.toFahrenheitInt(tempC)} ℉"
                } else {
                    "-- ℉"
                }
            }

            else -> {
                if (tempC != null) {
                    "${String.format(Locale.US, "%.1f", tempC)} ℃"
                } else {
                    "-- ℃"
                }
            }
        }

        originTempText.text = text
    }


    /**
     * Update humidity display
     */
    internal fun updateHumidity(support: Boolean, humidity: Float?) {
        // Unsupported humidity hides both icon and text; otherwise the raw float is printed, e.g.
        // 45.0 gives "45.0 %RH".
        if (!support) {
            originHumidityIcon.visibility = View.GONE
            originHumidityText.visibility = View.GONE
            return
        } else {
            originHumidityIcon.visibility = View.VISIBLE
            originHumidityText.visibility = View.VISIBLE
            originHumidityText.text = humidity?.let { "$it %RH" } ?: "-- %RH"
        }
    }

    /**
     * Update CircleBar state and target temperature
     */
    internal fun updateSeekBarState(
        targetTemp: Float?,
        execDeviceOnline: Boolean,
        trvFault: FaultState?,
    ) {
        // Priority order is fault, then execution device offline, then value: each early return
        // leaves the seek bar in its empty state with the matching message instead of a stale
        // target.
        if (trvFault != null) {
            enhancedSeekBar.setNullValue(getString(R.string.THERMOSTAT_TRV_FAULT))
            return
        }
        if (!execDeviceOnline) {
            enhancedSeekBar.setNullValue(getString(R.string.THERMOSTAT_OFFLINE))
            return
        }

        if (targetTemp != null) {
            Logger.d(
                TAG,
                "当前 unit > $thermostatSystemUnit 当前 targetTemp > $targetTemp"
            )
            // The slot-based target is converted for the current unit; Fahrenheit then moves in
            // steps of 1 and Celsius in steps of 0.5, so the step buttons match the displayed
            // precision.
            val temp = ThermostatSystemTempUtil.getTemperatureBySlots(targetTemp, thermostatSystemUnit ?: TemperatureUnit.Celsius)

            val isF = thermostatSystemUnit == TemperatureUnit.Fahrenheit

            if (isF) {
                Logger.d(TAG, "转换成华氏度: $temp")
                enhancedSeekBar.seekBar.apply {
                    setStep(1f)
                    setProgress(temp, false)
                }
                enhancedSeekBar.updateValueDisplay(temp)
                enhancedSeekBar.setValueText("", "℉")
            } else {
                Logger.d(TAG, "转换成摄氏度: $temp")
                enhancedSeekBar.seekBar.apply {
                    setStep(0.5f)
                    setProgress(temp, false)
                }
                enhancedSeekBar.updateValueDisplay(temp)
                enhancedSeekBar.setValueText("", "℃")
            }

            enhancedSeekBar.setNormalValue()

        } else {
            // With no target, the thumb is parked at the range minimum so it does not show a
            // previous value.
            enhancedSeekBar.setNullValue()
            enhancedSeekBar.seekBar.setProgress(enhancedSeekBar.seekBar.minProgress, false)
        }
    }

    /**
     * Update work state display (icon and text)
     */
    internal fun updateWorkState(workState: WorkState?, isOn: Boolean) {
        // Heating is shown if the work state says HEATING or isOn is true. Hiding uses alpha 0
        // rather than GONE, so the surrounding layout keeps its space.
        if (workState == WorkState.HEATING || isOn) {
            // 显示并设置图标和文本
            ivWorkState.alpha = 1f
            tvWorkState.alpha = 1f

            ivWorkState.setImageResource(R.drawable.thermostat_system_heat)
            tvWorkState.text = getString(R.string.THERMOSTAT_HEATING)
        } else {
            // 透明状态
            ivWorkState.alpha = 0f
            tvWorkState.alpha = 0f
        }
    }

    /**
     * Update last sync time display
     */
    internal fun updateLastSyncTime(online: Boolean, lastSyncTime: Long?) {

        // Only the temperature and humidity views are dimmed or restored here; the sync text shows
        // elapsed time when online and the offline label otherwise.
        if (online) {
            originTempIcon.alpha = 1.0f
            originTempText.alpha = 1.0f

            originHumidityText.alpha = 1.0f
            originHumidityIcon.alpha = 1.0f


            if (lastSyncTime == null) {
                tvLastSyncTime.text = ""
                return
            }

            // Elapsed time since the last temperature report, e.g. a report 1,500,000 ms ago
            // becomes 1500 s and is shown as "25 min".
            val duration = System.currentTimeMillis() - lastSyncTime

            val syncTimeText = formatDuration(duration)

            tvLastSyncTime.text = syncTimeText
        } else {
            tvLastSyncTime.text = getString(R.string.THERMOSTAT_OFFLINE)
            originTempIcon.alpha = 0.5f
            originTempText.alpha = 0.5f

            originHumidityText.alpha = 0.5f
            originHumidityIcon.alpha = 0.5f

        }
    }

    /**
     * Integer division truncates: 59 s gives "0 min", 3599 s gives "59 min", 3600 s and 7199 s
     * both give "1 h". The chosen text is inserted into the localized "updated ... ago" string.
     */
    private fun formatDuration(durationMs: Long): String {
        val seconds = durationMs / 1000
        val remainingTimeText = if (seconds < 3600) {
            val minutes = seconds / 60
            "$minutes min"
        } else {
            val hours = seconds / 3600
            "$hours h"
        }
        return getString(R.string.THERMOSTAT_UPDATED_MIN_AGO, remainingTimeText)
    }

    /**
     * Refreshes the "updated ... ago" text once a minute, starting one minute after launch. A null
     * status skips that round but keeps looping; an offline source ends the timer, and only
     * another loadDeviceData call restarts it.
     */
    private fun startSyncTimeUpdateTimer() {
        syncTimeUpdateJob?.cancel()
        syncTimeUpdateJob = lifecycleScope.launch {
            // 等待 1 分钟后再开始轮询
            delay(60 * 1000L)

            while (true) {
                val currentStatus = statusManager.getRoomRuntimeStatus(roomId)

                // 温度源在线时更新；离线则停止这个定时任务
                if (currentStatus != null) {
                    if (currentStatus.tempSourceOnline) {
                        updateLastSyncTime(
                            currentStatus.tempSourceOnline,
                            currentStatus.lastTempUpdateTime
                        )
                    } else {
                        // Cancelling its own job does not stop the loop immediately; the loop ends
                        // when the following delay throws CancellationException.
                        syncTimeUpdateJob?.cancel()
                    }
                }

                // 每次更新后,等待 1 分钟
                delay(60 * 1000L)
            }
        }
    }

    /**
     * Active and inactive states differ only in icon and background drawable; the button's enabled
     * flag is handled separately by setModeButtonsEnabled.
     */
    private fun handleManualButtonActive(isActive: Boolean) {
        if (isActive) {
            manualIcon.setImageResource(R.drawable.ts_manual_on)
            manualButton.setBackgroundResource(R.drawable.tc_ic_manual_on_bg)
        } else {
            manualIcon.setImageResource(R.drawable.ts_manual_off)
            manualButton.setBackgroundResource(R.drawable.tc_ic_manual_off_bg)
        }
    }

    private fun handleAutoButtonActive(isActive: Boolean) {
        if (isActive) {
            autoIcon.setImageResource(R.drawable.ts_schdule_on)
            autoButton.setBackgroundResource(R.drawable.tc_ic_auto_on_bg)
        } else {
            autoIcon.setImageResource(R.drawable.ts_schdule_off)
            autoButton.setBackgroundResource(R.drawable.tc_ic_auto_off_bg)
        }
    }

    private fun handleOffButtonActive(isActive: Boolean) {
        if (isActive) {
            enableIcon.setImageResource(R.drawable.ts_power_on)
            enableButton.setBackgroundResource(R.drawable.tc_ic_power_on_bg)

        } else {
            enableIcon.setImageResource(R.drawable.ts_power_off)
            enableButton.setBackgroundResource(R.drawable.tc_ic_power_off_bg)
        }
    }

    /**
     * Update button states based on control mode
     */
    internal fun updateButtonState(mode: ControlMode, isBoostMode: Boolean) {
        // Boost overrides the mode highlight: with mode AUTO and boost on, all three buttons show
        // as inactive.
        handleManualButtonActive(mode == ControlMode.MANUAL && !isBoostMode)
        handleAutoButtonActive(mode == ControlMode.AUTO && !isBoostMode)

        handleOffButtonActive(mode == ControlMode.OFF && !isBoostMode)
    }

    /**
     * Update UI enabled state based on control mode
     */
    internal fun updateEnabledByMode(state: ThermostatRoomRuntimeStatus) {

        // Checks run in a fixed order and the first match returns: temperature source offline,
        // execution device offline, boost, manual, any other mode. The offline branches do not
        // touch the mode buttons, so they keep whatever state was last set.
        if (!state.tempSourceOnline) {
            enhancedSeekBar.setBtnDisabled(true)
            enhancedSeekBar.setTouchDisabled(true)

            lockButton.setAlpha(0f)
            lockButton.isEnabled = false
            return
        }

        // With the execution device offline, the step buttons and progress arc are hidden, not
        // just disabled, matching the empty seek bar set by updateSeekBarState.
        if (!state.execDeviceOnline) {
            enhancedSeekBar.setBtnInvisible(true)
            enhancedSeekBar.seekBar.setProgressVisible(false)
            enhancedSeekBar.setTouchDisabled(true)

            lockButton.setAlpha(0f)
            lockButton.isEnabled = false
            return
        }


        // Boost freezes every control, including the mode buttons, which drop to half alpha until
        // boost ends.
        if (state.isBoostMode == true) {

            lockButton.setAlpha(0f)
            lockButton.isEnabled = false

            enhancedSeekBar.setBtnInvisible(true)
            enhancedSeekBar.seekBar.apply {
                setDisable(true)
                setProgressVisible(false)
            }
            enhancedSeekBar.setTouchDisabled(true)

            setModeButtonsEnabled(false)
            return
        }

        // Manual is the only mode with a usable target dial; the lock flag then decides whether
        // the step buttons and seek bar accept input.
        if (state.mode == ControlMode.MANUAL) {

            lockButton.setAlpha(1f)
            lockButton.isEnabled = true

            enhancedSeekBar.seekBar.apply {
                setDisable(false)
                setProgressVisible(true)
            }
            enhancedSeekBar.setTouchDisabled(false)

            if (!lockButton.isSelected) {
                enhancedSeekBar.setBtnInvisible(false)
                enhancedSeekBar.seekBar.isEnabled = true
            } else {
                enhancedSeekBar.setBtnInvisible(true)
                enhancedSeekBar.seekBar.isEnabled = false

            }

            setModeButtonsEnabled(true)
        } else {
            // In auto and off modes the lock is invisible, and the dial shows its progress but
            // ignores touch, with the step buttons hidden.
            lockButton.setAlpha(0f)
            lockButton.isEnabled = true

            enhancedSeekBar.setBtnInvisible(true)
            enhancedSeekBar.seekBar.apply {
                setDisable(true)
                setProgressVisible(true)
                isEnabled = true
            }
            enhancedSeekBar.setTouchDisabled(true)

            setModeButtonsEnabled(true)
        }
    }

    /**
     * Disabled buttons are drawn at half alpha so the frozen state is visible as well as
     * non-interactive.
     */
    private fun setModeButtonsEnabled(enabled: Boolean) {
        val alpha = if (enabled) 1.0f else 0.5f
        manualButton.isEnabled = enabled
        manualButton.alpha = alpha
        autoButton.isEnabled = enabled
        autoButton.alpha = alpha
        enableButton.isEnabled = enabled
        enableButton.alpha = alpha
    }

    /**
     * 切换模式前检查温度源与执行设备是否在线
     */
    internal suspend fun beforeHandleButtonClickCheck(mode: ControlMode? = null): Boolean {
        // 切换前判断 房间状况
        val state =
            ThermostatSystemStatusManager.getInstance(this@ThermostatSystemRoomActivity)
                .getRoomRuntimeStatus(roomId)

        // A missing runtime status counts as both devices being offline.
        val roomOnline = state?.tempSourceOnline ?: false
        val deviceOnline = state?.execDeviceOnline ?: false

        // 判断设备是否在线 不在线展示错误信息
        if (!roomOnline) {
            // The offline toast is shown only if the source device record exists; without one the
            // check falls through to the execution device.
            val device =
                deviceRepository.getDeviceById(roomEntity.temperatureSourceDeviceId)

            if (device != null) {
                val message =
                    device.name + " " + getString(R.string.THERMOSTAT_OFFLINE)
                GlobalToasty.getInstance(this).showNormal(message)
                return false

            }
        }

        // Once the execution device is online the switch is allowed, whatever the temperature
        // source check found when its device record was missing.
        if (deviceOnline) {
            return true
        }
        val excutionDeviceId = roomEntity.executionDevice?.deviceId ?: ""

        // If no device record is found for the execution device, the switch is allowed even though
        // it was reported offline.
        val device = deviceRepository.getDeviceById(excutionDeviceId)

        if (device != null) {
            val message = device.name + " " + getString(R.string.THERMOSTAT_OFFLINE)
            GlobalToasty.getInstance(this).showNormal(message)
            return false
        }
        return true
    }

    /**
     * Boost already active asks for confirmation to turn it off; otherwise the boost settings
     * screen opens for this room. Errors are only logged.
     */
    internal fun handleBoostButtonClick() {
        lifecycleScope.launch {
            try {
                val state = statusManager.getRoomRuntimeStatus(roomId)
                if (state?.isBoostMode == true) {
                    showBoostTurnOffDialog()
                } else {
                    ThermostatSystemEditActivity.launchForBoostConfig(
                        this@ThermostatSystemRoomActivity,
                        roomEntity.systemId,
                        roomEntity.id
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error handling boost button click: ${e.message}")
            }
        }
    }

    /**
     * On confirm, the turn-off request runs inside launchThermostatOperation; cancel does nothing.
     */
    private fun showBoostTurnOffDialog() {
        DialogHelper.showConfirmDialog(
            context = this@ThermostatSystemRoomActivity,
            title = getString(R.string.THERMOSTAT_EXIT_BOOST_CONFIRM),
            cancelText = getString(R.string.CANCEL),
            confirmText = getString(R.string.CONFIRM)
        ) {
            launchThermostatOperation {
                requestTurnOffBoost()
            }
        }
    }

    /**
     * Locking takes effect at once, while unlocking needs a confirmation dialog. Both paths change
     * only the step buttons and seek bar, the same pair updateEnabledByMode sets from isSelected
     * in manual mode.
     */
    private fun handleLock() {
        if (lockButton.isSelected) {
            DialogHelper.showConfirmDialog(
                context = this@ThermostatSystemRoomActivity,
                title = getString(R.string.CONFIRM_TO_UNLOCK),
                cancelText = getString(R.string.CANCEL),
                confirmText = getString(R.string.CONFIRM)
            ) {
                lockButton.isSelected = false
                enhancedSeekBar.setBtnInvisible(false)
                enhancedSeekBar.seekBar.isEnabled = true
            }
        } else {
            lockButton.isSelected = true
            enhancedSeekBar.setBtnInvisible(true)
            enhancedSeekBar.seekBar.isEnabled = false
        }
    }

    private fun handleTargetTemperature(value: Float) {

        // The seek bar value is in the displayed unit; everything sent downstream is Celsius, so
        // Fahrenheit input is converted first.
        val celciusValue = when (thermostatSystemUnit) {
            TemperatureUnit.Fahrenheit -> {
                WeatherUtil.toCelsius(value)
            }

            else -> value
        }
        Logger.d(
            TAG,
            "设置目标温度 > 圆环组件值 $value 当前 unit > $thermostatSystemUnit 转换值 $celciusValue"
        )
        //TRV 委托 TRVProtocol 处理
        if (roomEntity.type == ThermostatRoomType.TRV) {
            handleTRVTargetTemperature(celciusValue)
        } else {
            lifecycleScope.launch {
                manualTargetTempStatusGuard.handleReportStatus {
                    sendManualTargetTemperature(celciusValue)
                }
            }
        }
    }

    /**
     * TRV rooms change the device work mode directly; other rooms ask the thermostat system
     * service to set the room mode, and the returned entity's target is logged.
     */
    internal fun handleButtonClick(targetMode: ControlMode) {
        if (roomEntity.type == ThermostatRoomType.TRV) {
            handleTRVButtonClick(targetMode)
        } else {
            launchThermostatOperation {
                val entity = requireThermostatSystemService().setRoomMode(
                    roomEntity.systemId,
                    roomId,
                    targetMode
                )
                Log.d(
                    TAG,
                    "切换模式: roomId=${roomId}, mode=$targetMode, targetTemp=${entity.currentTargetTempC}"
                )
            }
        }
    }

    /**
     *  不支持 Boost 模式时隐藏相关功能
     */
    private fun handleBoostVisible() {
        // Boost counts as supported only when the protocol implements WorkModeFunction and reports
        // support for the source device. This method only hides the icon; it never shows it again.
        val isSupport = (trvProtocol as? WorkModeFunction)
            ?.supportBoostMode(roomEntity.temperatureSourceDeviceId) ?: false
        if (!isSupport) {
            navBar.setOtherRightIconVisible(false)
        }
    }

    internal fun handleRetryNotification(state: ThermostatRoomRuntimeStatus) {
        // Both a retry flag and a next retry time are needed; the non-null check here is what the
        // following non-null assertion depends on.
        if (state.isRetrying && state.nextRetryTime != null) {
            // 显示重试倒计时
            notifyControlRetry.visibility = View.VISIBLE
            notifyDesc.text =
                getString(R.string.THERMOSTAT_DISMISS_TO_CANCEL_RETRY)
            Log.i(TAG, "显示重试通知")
            startRetryCountdown(state.nextRetryTime!!)
        } else {
            // 隐藏重试通知

            Log.i(TAG, "隐藏重试通知")
            notifyControlRetry.visibility = View.GONE
            retryCountdownJob?.cancel()
        }
    }

    /**
     * 启动倒计时
     */
    private fun startRetryCountdown(endTime: Long) {
        // Cancelling first ensures an older countdown cannot overwrite the title after a new retry
        // time arrives.
        retryCountdownJob?.cancel()
        retryCountdownJob = lifecycleScope.launch {
            runRetryCountdown(endTime)
        }
    }

    /**
     * 更新倒计时文本
     */
    internal fun updateRetryCountdownText(seconds: Int) {
        // With 12 seconds the inserted text is "12s". Only its first occurrence in the formatted
        // string is coloured; if a translation changes it so it is not found, the title shows
        // uncoloured.
        val time = "${seconds}s"
        val source =
            getString(R.string.THERMOSTAT_CONTROL_FAILED_RETRY, time)

        val spannable = SpannableString(source)

        val start = source.indexOf(time)

        if (start != -1) {
            val end = start + time.length
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.colorPrimary)
                ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        notifyTitle.text = spannable
    }


    /*********************************TRV********************************/
    /**
     * 设置 TRV 设备的目标温度
     *
     * ### 功能说明
     * - 该方法用于处理 TRV（温控阀）设备的目标温度设置
     * - 使用 `DeviceStatusGuard` 防止防抖
     *
     */
    private fun handleTRVTargetTemperature(value: Float) {
        // Acts only when the protocol supports both target temperature and work mode; the value
        // passed in is already Celsius.
        val protocol = trvProtocol
        if (protocol is TargetTemperatureFunction) {
            // A protocol with target temperature but no work mode support sends nothing.
            if (protocol !is WorkModeFunction) return
            val params = protocol.getChangeTargetTemperatureParams(value)

            manualTargetTempStatusGuard.handleReportStatus {
                changeDeviceStatusWithErrorHandle(
                    this@ThermostatSystemRoomActivity,
                    roomEntity.temperatureSourceDeviceId,
                    params
                )
            }
        }
    }

    /**
     * 取消 TRV 的 Boost 模式
     *
     * ### 功能说明
     * - 用于从 TRV 的 Boost（助推）模式退出，恢复到之前的工作模式
     */
    internal fun handleTRVCancelBoost() {
        // Restores the work mode recorded before boost; if none is recorded, nothing is sent.
        val protocol = trvProtocol
        if (protocol is WorkModeFunction) {
            val mode = protocol.getLastWorkMode(roomEntity.temperatureSourceDeviceId)
            if (mode != null) {
                val params = protocol.getChangeWorkModeParams(mode)

                lifecycleScope.launch {
                    changeDeviceStatusWithErrorHandle(
                        this@ThermostatSystemRoomActivity,
                        roomEntity.temperatureSourceDeviceId,
                        params
                    )
                }
            }
        }
    }

    /**
     * TRV按钮
     */
    private fun handleTRVButtonClick(targetWorkMode: ControlMode) {
        val protocol = trvProtocol
        // ControlMode is mapped to the device's work-mode codes exactly as written: MANUAL to 0,
        // OFF to 1, AUTO to 2. The when has no else, so a new ControlMode value will not compile
        // until it is mapped here.
        val targetWorkMode = when (targetWorkMode) {
            ControlMode.MANUAL -> 0
            ControlMode.OFF -> 1
            ControlMode.AUTO -> 2
        }
        if (protocol is WorkModeFunction) {
            val params = protocol.getChangeWorkModeParams(targetWorkMode)
            lifecycleScope.launch {
                changeDeviceStatusWithErrorHandle(
                    this@ThermostatSystemRoomActivity,
                    roomEntity.temperatureSourceDeviceId,
                    params
                )
            }
        }
    }

    /**
     * Only the nav bar's extra right icon changes; visibility stays as handleBoostVisible left it.
     */
    internal fun updateBoostButton(isBoostMode: Boolean) {
        val iconRes = if (isBoostMode) {
            R.drawable.thermostas_system_boost_on
        } else {
            R.drawable.thermostat_system_boost
        }

        Log.d(TAG, "updateBoostButton: isBoostMode=$isBoostMode, iconRes=$iconRes")

        // 设置右侧按钮图标
        navBar.setOtherRightIcon(iconRes)
    }

    internal fun updateTimerTips(
        show: Boolean,
        lastWorkModeDesc: String?,
        workModeEndTime: Long?
    ) {
        // The tip appears only when asked to show and given an end time; otherwise it is hidden,
        // its text cleared and the countdown stopped.
        if (show && workModeEndTime != null) {

            // 更新右上角标签
            timerTips.visibility = View.VISIBLE
            startBoostCountdown(workModeEndTime, lastWorkModeDesc)
        } else {

            timerTips.visibility = View.GONE
            timerTipsText.text = null
            boostCountdownJob?.cancel()
        }
    }

    /**
     * 启动 Boost 模式倒计时
     * @param endTime 结束时间戳
     */
    private fun startBoostCountdown(endTime: Long, lastWorkModeDesc: String?) {
        // Cancelling first keeps two countdowns from writing to timerTipsText when a new end time
        // arrives.
        boostCountdownJob?.cancel()
        boostCountdownJob = lifecycleScope.launch {
            runBoostCountdown(lastWorkModeDesc = lastWorkModeDesc, endTime = endTime)
        }
    }

    /**
     * 更新 Boost 倒计时文本
     * @param remainingMillis 剩余时间(毫秒)
     */
    internal fun updateBoostCountdownText(remainingMillis: Long, lastWorkModeDesc: String?) {
        // Remaining time is truncated to whole minutes: 5,430,000 ms gives 90 min, shown as "1h
        // 30min"; 3,600,000 ms gives "1h"; 59,999 ms gives "0min".
        val totalMinutes = (remainingMillis / (60_000)).toInt()

        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60

        val timeText = when {
            hours > 0 && minutes > 0 -> "${hours}h ${minutes}min"  // 例如: "1h 30min"
            hours > 0 -> "${hours}h" // 例如: "1h"
            else -> "${minutes}min"  // 例如: "30min"
        }
        // Placeholders are replaced literally rather than through format arguments, and a null
        // mode description becomes empty text.
        timerTipsText.text =
            getString(R.string.THERMOSTAT_RESUME_MODE_IN)
                .replace("%time", timeText)
                .replace("%mode", (lastWorkModeDesc ?: ""))
    }


    /**
     * Returns null when the device is offline or the send throws, otherwise the result code.
     * Non-zero codes and failures are reported through OperatorErrorManager against this activity,
     * while the command itself is sent with the passed context.
     */
    private suspend fun changeDeviceStatusWithErrorHandle(
        context: Context,
        deviceid: String,
        newStatus: Map<String, Any?>
    ): Int? {
        try {
            //1. 判断设备在线

            if (!DeviceStatusManager.isDeviceAllOnline(deviceid)) {
                OperatorErrorManager.interceptResponse(this, OperatorUtil.DEVICE_IS_OFFLINE)
                return null
            }

            //2. 发送指令

            val result = OperatorUtil.changeDeviceStatus(context, deviceid, newStatus)

            //3. 处理错误码

            if (result != 0) {
                OperatorErrorManager.interceptResponse(this, result)
            }
            return result
        } catch (e: Exception) {
            Log.e("changeDeviceStatusWithErrorHandle", "changeDeviceStatus error: $e")
            // Exceptions are reported with a fixed error code instead of the exception itself.
            OperatorErrorManager.interceptResponse(this, 4007)
            return null
        }
    }


    /**
     * Runs after onCreate and on every return from another screen, such as the edit or boost
     * screens, so edited names and target ranges show up.
     */
    override fun onResume() {
        super.onResume()
        // Refresh data when returning to this activity
        loadRoomData(init = false)
    }

    /**
     * lifecycleScope is cancelled on destroy anyway; the explicit cancels also clear the jobs
     * stored in fields, and any simple notification is dismissed with the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 取消所有协程
        Log.d(TAG, "onDestroy: ThermostatSystemRoomActivity")
        coroutineJobs.forEach { it.cancel() }
        syncTimeUpdateJob?.cancel()
        retryCountdownJob?.cancel()
        boostCountdownJob?.cancel()

        GlobalNotifyManager.dismissSimpleNotification()

    }

    /**
     * 应用版本适配样式
     */
    private fun applyVersionStyles() {
        // 应用样式
        versionStyles["tempHumidityIcon"]?.let { ViewStyleApplier.applyStyles(originTempIcon, it) }
        // Temperature and humidity share the same icon and text styles so the two readings stay
        // the same size.
        versionStyles["tempHumidityText"]?.let { ViewStyleApplier.applyStyles(originTempText, it) }
        versionStyles["tempHumidityIcon"]?.let { ViewStyleApplier.applyStyles(originHumidityIcon, it) }
        versionStyles["tempHumidityText"]?.let { ViewStyleApplier.applyStyles(originHumidityText, it) }

        versionStyles["statusBlock"]?.let { ViewStyleApplier.applyStyles(statusBlock, it) }
        versionStyles["modeText"]?.apply {
            ViewStyleApplier.applyStyles(manualText, this)
            ViewStyleApplier.applyStyles(autoText, this)
            ViewStyleApplier.applyStyles(enableText, this)
        }
        versionStyles["modeBtn"]?.apply {
            ViewStyleApplier.applyStyles(manualButton, this)
            ViewStyleApplier.applyStyles(autoButton, this)
            ViewStyleApplier.applyStyles(enableButton, this)
        }
        versionStyles["enhancedSeekBar"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar, it) }
        // Only the first entry is read, and only if it is a TextStyle; its size goes to the seek
        // bar's value text, which is not a plain view here.
        versionStyles["tvValue"]?.let {
            (it[0] as? VersionViewStyle.TextStyle)?.let { enhancedSeekBar.setValueTextSize(it.textSizeSp) }
        }
        // The step buttons belong to the seek bar, so they are styled through its exposed
        // references.
        versionStyles["btnIncrease"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar.btnIncrease, it) }
        versionStyles["btnDecrease"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar.btnDecrease, it) }
        versionStyles["lockButton"]?.let { ViewStyleApplier.applyStyles(lockButton, it) }
    }
}
