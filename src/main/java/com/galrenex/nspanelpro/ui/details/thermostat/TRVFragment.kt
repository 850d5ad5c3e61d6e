/*
 * A fragment for one heating valve's detail screen: it shows the room temperature, a dial for the
 * target temperature, four mode buttons, a lock, and tips for timers and linked control.
 * onViewCreated binds the views, hides Boost when the device lacks it, applies per-screen-size
 * styles, then loads the device and starts collecting status flows. The merged cloud and LAN
 * online status restarts five observers, each of which reads from the protocol's capability
 * interfaces and redraws part of the screen. User actions build parameter maps and send them
 * through DeviceCardUtils.changeDeviceStatusWithErrorHandle. Target-temperature writes and the
 * incoming target-temperature flow both go through one DeviceStatusGuard.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.LinkControlFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.DeviceFragment
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar
import com.galrenex.nspanelpro.ui.layout.HalfCircleSeekBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

class TRVFragment : DeviceFragment() {

    // 视图
    private lateinit var leftGroup: ConstraintLayout
    private lateinit var statusBlock: ConstraintLayout
    private lateinit var originTempIcon: ImageView
    internal lateinit var originTempText: TextView
    private lateinit var timerTips: MaterialCardView
    private lateinit var timerTipsText: TextView
    private lateinit var tempTips: MaterialCardView
    private lateinit var tempTipsText: TextView
    private lateinit var manualButton: LinearLayout
    private lateinit var manualIcon: ImageView
    private lateinit var manualText: TextView
    private lateinit var boostButton: LinearLayout
    private lateinit var boostIcon: ImageView
    private lateinit var boostText: TextView
    private lateinit var autoButton: LinearLayout
    private lateinit var autoIcon: ImageView
    private lateinit var autoText: TextView
    private lateinit var enableButton: LinearLayout
    private lateinit var enableIcon: ImageView
    private lateinit var enableText: TextView
    private lateinit var lockButton: ImageView
    private lateinit var enhancedSeekBar: EnhancedSeekBar

    override val layoutId: Int = R.layout.activity_detail_thermostat

    /**
     * The order matters: setupViews must assign every lateinit view before handleBoostVisible and
     * applyVersionStyles touch them. Data loading comes last, so flow updates only reach views
     * that are already bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews(view)
        handleBoostVisible()
        applyVersionStyles()
        loadDeviceData()
    }

    // 初始化视图
    private fun setupViews(view: View) {
        // 顶部视图
        leftGroup = view.findViewById(R.id.left_group)
        statusBlock = view.findViewById(R.id.statusBlock)
        originTempIcon = view.findViewById(R.id.iv_temp)
        originTempText = view.findViewById(R.id.originTempText)
        timerTips = view.findViewById(R.id.timerTips)
        timerTipsText = view.findViewById(R.id.timerTipsText)
        tempTips = view.findViewById(R.id.tempTips)
        tempTipsText = view.findViewById(R.id.tempTipsText)

        // 模式按钮
        enableButton = view.findViewById(R.id.enableButton)
        enableIcon = view.findViewById(R.id.enableIcon)
        enableText = view.findViewById(R.id.enableText)
        manualButton = view.findViewById(R.id.manualButton)
        manualIcon = view.findViewById(R.id.manualIcon)
        manualText = view.findViewById(R.id.manualText)
        boostButton = view.findViewById(R.id.boostButton)
        boostIcon = view.findViewById(R.id.boostIcon)
        boostText = view.findViewById(R.id.boostText)
        autoButton = view.findViewById(R.id.autoButton)
        autoIcon = view.findViewById(R.id.autoIcon)
        autoText = view.findViewById(R.id.autoText)

        // 锁定按钮
        lockButton = view.findViewById(R.id.lockButton)

        // 进度条
        enhancedSeekBar = view.findViewById(R.id.enhancedSeekBar)
        // Device limits are divided by targetTemperatureThreshold to get dial units. For example,
        // a max value of 300 with a threshold of 10 gives a max progress of 30. When the protocol
        // lacks TargetTemperatureFunction, the dial keeps its own default range.
        val seekRage = protocol as? TargetTemperatureFunction
        seekRage?.let {
            val min =
                    it.targetTemperatureMinValue() /
                            it.targetTemperatureThreshold
            val max =
                    it.targetTemperatureMaxValue() /
                            it.targetTemperatureThreshold
            enhancedSeekBar.seekBar.setMinMaxProgress(min, max)
        }
        // Until the first target temperature arrives, the dial shows the "set to" label with an
        // empty value and the thumb at its minimum.
        val setTo = enhancedSeekBar.context.getString(R.string.SET_TO)
        enhancedSeekBar.setValueText(setTo)
        enhancedSeekBar.setNullValue()
        enhancedSeekBar.seekBar.setProgress(enhancedSeekBar.seekBar.minProgress, false)

        // 监听进度条滑动
        enhancedSeekBar.apply {
            // The + and − buttons send the new target right away and redraw, because they have no
            // drag gesture to wait for.
            setOnBtnClickListener(
                    object : EnhancedSeekBar.OnBtnClickListener {
                        // 点击 + - 后，立即更新目标温度
                        override fun OnBtnClicked(progress: Float) {
                            handleTargetTemperature(progress)
                            updateProgressDisplay(progress)
                        }
                    }
            )
            
            // While dragging, only the display follows the finger. The command is sent once, on
            // release, so a single gesture produces a single write.
            seekBar.setOnProgressChangeListener(object : HalfCircleSeekBar.OnProgressChangeListener {
                override fun onProgressChanged(progress: Float) {
                    updateProgressDisplay(progress)
                }

                override fun onStopTrackingTouch(progress: Float) {
                    handleTargetTemperature(progress)
                    updateProgressDisplay(progress)
                }
            })
        }

        // 监听模式按钮点击
        enableButton.apply {
            // The enable/power button maps to the Eco work mode.
            setOnClickListener { handleButtonClick(WorkMode.Eco) }
        }
        manualButton.apply {
            setOnClickListener { handleButtonClick(WorkMode.Manual) }
        }
        boostButton.apply {
            setOnClickListener {
                // Two separate coroutines run here: one toggles the mode, and the other sends the
                // boost duration. handleBoostDuration sends nothing when the mode it reads at that
                // moment is already Boost.
                viewLifecycleOwner.lifecycleScope.launch { handleButtonClick(WorkMode.Boost) }
                viewLifecycleOwner.lifecycleScope.launch { handleBoostDuration() }
            }
        }
        autoButton.apply {
            setOnClickListener { handleButtonClick(WorkMode.Auto) }
        }

        // 监听锁定按钮点击
        lockButton.apply { setOnClickListener { handleLock() } }

        // 设置详情头部可视化
        if (!requireArguments().getBoolean("isDeviceDetail", true)) {
            view.findViewById<View>(R.id.detailHeaderView).visibility = View.GONE
        }
    }

    // 适配不同尺寸的屏幕的控件大小
    private fun applyVersionStyles() {
        // versionStyles is chosen by screen size: a full set for 4-inch screens and a partial set
        // for 4.7-inch portrait. Otherwise it is empty, and none of these branches run.
        versionStyles["tempHumidityIcon"]?.let { ViewStyleApplier.applyStyles(originTempIcon, it) }
        versionStyles["tempHumidityText"]?.let { ViewStyleApplier.applyStyles(originTempText, it) }
        versionStyles["statusBlock"]?.let { ViewStyleApplier.applyStyles(statusBlock, it) }
        versionStyles["modeText"]?.let {
            ViewStyleApplier.applyStyles(manualText, it)
            ViewStyleApplier.applyStyles(autoText, it)
            ViewStyleApplier.applyStyles(enableButton, it)
        }
        versionStyles["modeBtn"]?.let {
            ViewStyleApplier.applyStyles(manualButton, it)
            ViewStyleApplier.applyStyles(boostButton, it)
            ViewStyleApplier.applyStyles(autoButton, it)
            ViewStyleApplier.applyStyles(enableButton, it)
        }
        versionStyles["enhancedSeekBar"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar, it) }
        // Only the first style in the "tvValue" list is read. It is applied only when it is a
        // TextStyle, and its size goes to the dial's value label.
        versionStyles["tvValue"]?.let { stylers ->
            stylers[0].let {
                if (it is VersionViewStyle.TextStyle) {
                    enhancedSeekBar.setValueTextSize(it.textSizeSp)
                }
            }
        }
        versionStyles["btnIncrease"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar.btnIncrease, it) }
        versionStyles["btnDecrease"]?.let { ViewStyleApplier.applyStyles(enhancedSeekBar.btnDecrease, it) }
    }

    /**
     * This one guard instance wraps both the incoming target-temperature flow and outgoing
     * target-temperature writes, so both sides pass through the same object.
     */
    private val manualTargetTempStatusGuard: DeviceStatusGuard by lazy {
        DeviceStatusGuard()
    }
    /**
     * This holds the outer loading coroutine, so a reload or onDestroyView can cancel it.
     * Cancelling it also cancels every observer launched inside it.
     */
    internal val coroutineJobs: MutableList<Job> = mutableListOf()

    /**
     * Cancelling earlier jobs first means repeated calls never leave two sets of observers writing
     * to the same views.
     */
    private fun loadDeviceData() {
        // 取消所有先前的协程
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        val job: Job =
                viewLifecycleOwner.lifecycleScope.launch {
                    // If no entity exists for deviceId, nothing is observed, and the dial stays in
                    // its empty state.
                    val entity =
                            DeviceRepository.getInstance(requireContext()).getDeviceById(deviceId)
                    if (entity != null) {
                        deviceEntity = entity
                        // 群组设备
                        if (deviceEntity?.type == "group") {
                            leftGroup.isInvisible = true
                        }
                        // combine emits only after both the cloud flow and the LAN flow have
                        // produced a value. Each pair is then reduced to one online status.
                        DeviceStatusManager.observeOnlineStatus(deviceId)
                                .combine(DeviceStatusManager.observeLanOnlineStatus(deviceId)) {
                                        cloudStatus,
                                        localStatus ->
                                    // 获取实时设备在线状态
                                    resolveOnlineStatus(cloudStatus, localStatus)
                                }
                                .collectLatest { onlineStatus -> coroutineScope {
                                    // 在线状态变化后，按新的在线状态监听设备各项状态
                                    launch { observeTemperature(onlineStatus) }
                                    // collectLatest cancels the previous coroutineScope, together
                                    // with its five children, whenever the status changes. The
                                    // observers then restart against the new source.
                                    launch { observeWorkMode(onlineStatus) }
                                    launch { observeTargetTemperature(onlineStatus) }
                                    launch { observeWorkModeEndTime(onlineStatus) }
                                    launch { observeLinkControl(onlineStatus) }
                                } }
                    }
                }
        // Only the outer job is stored. The status collector and the observers are its children
        // and are cancelled with it.
        coroutineJobs.add(job)
    }

    /**
     * This needs both LinkControlFunction and WorkModeFunction, and returns without drawing the
     * tip if either is missing. A relation change cancels the previous name lookup because of
     * flatMapLatest.
     */
    internal suspend fun observeLinkControl(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val linkControlFunction = protocol as? LinkControlFunction ?: return
        val linkControlThermostatNameFlow = linkControlFunction
            .observeLinkControlRelationFlow(requireContext(), deviceId)
            .distinctUntilChanged()
            .flatMapLatest { relation ->
                // The linked thermostat's name, or null without a binding.
                flow<String?> { emitLinkControl(this, relation) }
            }
        // A missing work-mode flow is replaced by one null emission, so combine can still emit as
        // soon as a name arrives.
        val workModeFunction = protocol as? WorkModeFunction ?: return
        val workModeFlow =
            workModeFunction.getWorkModeFlow(onlineStatus, deviceId)
                ?.distinctUntilChanged()
                ?: flowOf<Int?>(null)

        // An error in either flow is printed and ends this collection, and the tip keeps its last
        // state until the observers restart.
        combine(linkControlThermostatNameFlow, workModeFlow) { name, workMode ->
            name to workMode
        }
            .catch { cause -> cause.printStackTrace() }
            .collectLatest { (linkedThermostatName, workModeValue) ->
                withContext(Dispatchers.Main) {
                    updateLinkControlTips(workModeValue, linkedThermostatName)
                }
            }
    }

    /**
     * A null or blank name hides the tip and clears its text. Otherwise, TEMPORARY_CONTROL shows
     * the linked thermostat's name, and any other mode shows the independent-control text.
     */
    internal fun updateLinkControlTips(workModeValue: Int?, linkedThermostatName: String?) {
        if (linkedThermostatName.isNullOrBlank()) {
            tempTips.isGone = true
            tempTipsText.text = null
            return
        }

        val tempText = if (workModeValue == WorkMode.TEMPORARY_CONTROL.value) {
            getString(R.string.THERMOSTAT_LINKED_CONTROL_DESC, linkedThermostatName)
        } else {
            getString(R.string.THERMOSTAT_INDEPENDENT_CONTROL_DESC)
        }
        tempTipsText.text = tempText
        tempTips.isVisible = true
        tempTips.bringToFront()
    }

    /**
     * A missing flow becomes a single null emission, so combine still fires once all three flows
     * have a value.
     */
    internal suspend fun observeWorkModeEndTime(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val workModeFunction = protocol as? WorkModeFunction ?: return

        // The active-plan value is dropped in the combine. It only serves to re-run
        // updateTimerTips whenever the plan changes.
        val currentWorkModeFlow: Flow<Int?> =
            workModeFunction.getWorkModeFlow(onlineStatus, deviceId) ?: flowOf(null)
        val workModeEndTimeFlow: Flow<Long?> =
            workModeFunction.getWorkModeEndTimeFlow(deviceId) ?: flowOf(null)
        val currentActivePlanFlow: Flow<Pair<String, Any?>?> =
            workModeFunction.getActivePlanFlow(onlineStatus, deviceId) ?: flowOf(null)

        // combine 三个 flow，当任何一个更新时都会收到最新组合值一次性回调
        combine(currentWorkModeFlow, workModeEndTimeFlow, currentActivePlanFlow) { workModeValue, workModeEndTimeValue, currentActivePlanValue ->
            workModeValue to workModeEndTimeValue
        }.collectLatest { (currentWorkModeValue, workModeEndTimeValue) ->
            updateTimerTips(currentWorkModeValue, workModeEndTimeValue)
        }
    }

    /**
     * A null temperature clears the text, and any other value is shown through its toString.
     */
    internal suspend fun observeTemperature(onlineStatus: DeviceStatusManager.OnlineStatus) {
        (protocol as? SensorTemperatureFunction)?.getCurrentTemperature(
            onlineStatus,
            deviceId
        )?.collectLatest { temperatureValue ->
            originTempText.text = temperatureValue?.toString()
        }
    }

    /**
     * Each work-mode emission redraws the buttons and enables or disables the dial and lock
     * through handleWorkModeChanged.
     */
    internal suspend fun observeWorkMode(onlineStatus: DeviceStatusManager.OnlineStatus) {
        (protocol as? WorkModeFunction)?.getWorkModeFlow(onlineStatus, deviceId)?.collectLatest { workMode ->
            handleWorkModeChanged(workMode)
        }
    }

    internal suspend fun observeTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus) {
        (protocol as? TargetTemperatureFunction)
            ?.let { manualTargetTempStatusGuard.wrap(it.getTargetTemperatureFlow(onlineStatus, deviceId)) }
            ?.collectLatest { targetTemperature ->
                Log.d(
                    TAG,
                    "observeTargetTemperature > targetTemperature: $targetTemperature"
                )
                // A null target puts the dial back into its empty state, as in
                // updateProgressDisplay.
                updateProgressDisplay(targetTemperature)
            }
    }

    /**
     * This turns a raw previous-mode value into the label used for %mode. Values 2 and 5 share the
     * auto label, and any other value, including null, gives an empty string.
     */
    private fun getWorkModeDesc(workModeValue: Int?): String {
        return when (workModeValue) {
            0 -> {
                getString(R.string.manual)
            }

            1 -> {
                getString(R.string.CLOSE_DEFEND_COLD)
            }

            2, 5 -> {
                getString(R.string.auto)
            }

            else -> ""
        }
    }

    /**
     * The tip appears only in Timer, Boost and TEMPORARY_MANUAL; every other mode, including null,
     * hides it and clears its text.
     */
    private fun updateTimerTips(workModeValue: Int?, workModeEndTime: Long?) {
        // tip显示隐藏
        val currentWorkMode = workModeValue
        if (currentWorkMode != WorkMode.Timer.value &&
            currentWorkMode != WorkMode.Boost.value &&
            currentWorkMode != WorkMode.TEMPORARY_MANUAL.value
        ) {
            timerTips.isGone = true
            timerTipsText.text = null
            return
        }
        // tip内容
        if (currentWorkMode == WorkMode.TEMPORARY_MANUAL.value) {
            // In TEMPORARY_MANUAL, the tip names the next scheduled start and returns early,
            // without reading the end time.
            val nextScheduleStartTime =
                    (this@TRVFragment.protocol as WorkModeFunction).getNextScheduleStartTime(
                            deviceId
                    )
            Logger.d("TRVFragment", "nextScheduleStartTime => $nextScheduleStartTime")
            timerTipsText.text =
                    getString(R.string.TEMPORARY_MANUAL_DESC, nextScheduleStartTime)
            timerTips.isVisible = true
            timerTips.bringToFront()
            return
        }
        // For Timer and Boost, %mode is filled from the mode the device held before, not the
        // current one.
        val protocol = this@TRVFragment.protocol as WorkModeFunction
        val lastWorkMode = protocol.getLastWorkMode(deviceId)
        val workModeDesc = getWorkModeDesc(lastWorkMode)
        // For example, an end time that formats as "18:30" with a previous mode of 0 fills %time
        // with 18:30 and %mode with the manual label. With a null end time, the text is left as it
        // was, but the tip is still shown.
        if (workModeEndTime != null) {
            val endTime: String = DateTimeUtil.getHourAndMinuteFormat(workModeEndTime)
            // 显示倒计时
            timerTipsText.text =
                    getString(R.string.AFTER_TIMER_DESC)
                            .replace("%time", endTime)
                            .replace("%mode", workModeDesc)
        }

        timerTips.isVisible = true
        timerTips.bringToFront()
    }

    /**
     * Boost disables and dims the lock, disables the dial and its buttons, and hides the progress.
     */
    private fun updateEnabledByWorkMode(workMode: Int?) {
        /** 当前是否为Boost模式 */
        val isBoostMode: Boolean = workMode == WorkMode.Boost.value

        if (!isBoostMode) {
            lockButton.isEnabled = true
            lockButton.alpha = 1.0f

            enhancedSeekBar.seekBar.setProgressVisible(true)
            // When Boost ends, the dial is re-enabled only if the lock is not selected, so a dial
            // that the user locked stays locked.
            if (!lockButton.isSelected) {
                enhancedSeekBar.setBtnDisabled(false)
                enhancedSeekBar.seekBar.isEnabled = true
            }
        } else {
            lockButton.isEnabled = false
            lockButton.alpha = 0.5f

            enhancedSeekBar.setBtnDisabled(true)
            enhancedSeekBar.seekBar.isEnabled = false
            enhancedSeekBar.seekBar.setProgressVisible(false)
        }
    }

    /**
     * A non-null target moves the thumb without notifying listeners and shows the value. A null
     * target shows the empty state with the thumb at its minimum.
     */
    private fun updateProgressDisplay(targetTemperature: Float?) {
        if (targetTemperature != null) {
            enhancedSeekBar.seekBar.setProgress(targetTemperature, false)
            enhancedSeekBar.setNormalValue()
            enhancedSeekBar.updateValueDisplay(targetTemperature)
        } else {
            enhancedSeekBar.setNullValue()
            enhancedSeekBar.seekBar.setProgress(enhancedSeekBar.seekBar.minProgress, false)
        }
        /** 当前是否为Boost模式 */
        val isBoostMode: Boolean =
                (protocol as WorkModeFunction).getWorkMode(deviceId) ==
                        WorkMode.Boost.value
        enhancedSeekBar.seekBar.setProgressVisible(!isBoostMode)
    }

    /**
     * Each of the four active helpers swaps the icon and background of one button between its on
     * and off drawables.
     */
    private fun handleManualButtonActive(isActived: Boolean) {
        if (isActived) {
            manualIcon.setImageResource(R.drawable.tc_ic_manual_on)
            manualButton.setBackgroundResource(R.drawable.tc_ic_manual_on_bg)
        } else {
            manualIcon.setImageResource(R.drawable.tc_ic_manual_off)
            manualButton.setBackgroundResource(R.drawable.tc_ic_manual_off_bg)
        }
    }

    private fun handleAutoButtonActive(isActived: Boolean) {
        if (isActived) {
            autoIcon.setImageResource(R.drawable.tc_ic_auto_on)
            autoButton.setBackgroundResource(R.drawable.tc_ic_auto_on_bg)
        } else {
            autoIcon.setImageResource(R.drawable.tc_ic_auto_off)
            autoButton.setBackgroundResource(R.drawable.tc_ic_auto_off_bg)
        }
    }

    private fun handleEcoButtonActive(isActived: Boolean) {
        if (isActived) {
            enableIcon.setImageResource(R.drawable.tc_ic_power_on)
            enableButton.setBackgroundResource(R.drawable.tc_ic_power_on_bg)
        } else {
            enableIcon.setImageResource(R.drawable.tc_ic_power_off)
            enableButton.setBackgroundResource(R.drawable.tc_ic_power_off_bg)
        }
    }

    private fun handleBoostButtonActive(isActived: Boolean) {
        if (isActived) {
            boostIcon.setImageResource(R.drawable.tc_ic_boost_on)
            boostButton.setBackgroundResource(R.drawable.tc_ic_boost_on_bg)
        } else {
            boostIcon.setImageResource(R.drawable.tc_ic_boost_off)
            boostButton.setBackgroundResource(R.drawable.tc_ic_boost_off_bg)
        }
    }

    /**
     * Boost is hidden only once, at setup, if the device does not support it. The protocol is cast
     * directly to WorkModeFunction.
     */
    private fun handleBoostVisible() {
        if (!(protocol as WorkModeFunction).supportBoostMode(deviceId)) {
            boostButton.isGone = true
        }
    }

    /**
     * At most one button is highlighted. A mode outside these four, such as Timer, or a null mode
     * leaves all four off.
     */
    private fun updateButtonState(workMode: Int?, lastWorkMode: Int?) {
        handleBoostButtonActive(workMode == WorkMode.Boost.value)
        handleManualButtonActive(workMode == WorkMode.Manual.value)
        handleAutoButtonActive(workMode == WorkMode.Auto.value)
        handleEcoButtonActive(workMode == WorkMode.Eco.value)
    }

    /**
     * This converts dp to whole pixels, truncating toward zero. For example, 400 dp at a density
     * of 2.0 gives 800 px.
     */
    private fun dpToPixels(dp: Int, context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        )
            .toInt()
    }

    /**
     * This shows a centered confirm dialog and runs onConfirm or onCancel before dismissing it.
     */
    private fun showConfirmDialog(onCancel: (() -> Unit)? = null, onConfirm: (() -> Unit)? = null) {
        val dialog = Dialog(requireContext())
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.custom_confirm_dialog,
            null
        )
        Log.d("ThermostatViewHolder", "showConfirmDialog: -2")
        dialog.setContentView(view)
        // Because the dialog is cancelable, back or an outside tap closes it without calling
        // either callback.
        dialog.setCancelable(true)

        // Each later call overrides the one before it. The transparent resource replaces the
        // colour drawable, and the final window attributes fix the size at 400 by 260 dp,
        // centered.
        dialog.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val backgroundDrawable = ColorDrawable(Color.parseColor("#CC222222"))
            window.setBackgroundDrawable(backgroundDrawable)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setLayout(
                (requireContext().resources.displayMetrics.widthPixels * 0.8).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.attributes = window.attributes?.apply {
                width = dpToPixels(400, window.context)
                height = dpToPixels(260, window.context)
                gravity = Gravity.CENTER
            }
        }
        view.findViewById<CardView>(R.id.btnCancel).setOnClickListener {
            onCancel?.invoke()
            dialog.dismiss()
        }

        view.findViewById<CardView>(R.id.btnConfirm).setOnClickListener {
            onConfirm?.invoke()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Both the button highlights and the enabled state follow each work-mode emission, so the two
     * never disagree.
     */
    private fun handleWorkModeChanged(workMode: Int?) {
        val protocol = this@TRVFragment.protocol as WorkModeFunction
        val lastWorkMode = protocol.getLastWorkMode(deviceId)
        Log.d(
            TAG,
            "observeWorkMode > workMode: $workMode lastWorkMode: $lastWorkMode"
        )
        updateButtonState(workMode, lastWorkMode)
        updateEnabledByWorkMode(workMode)
    }

    // 锁定按钮
    private fun handleLock() {
        if (lockButton.isSelected) {
            showConfirmDialog(onConfirm = {
                lockButton.isSelected = false
                enhancedSeekBar.setBtnInvisible(false)
                enhancedSeekBar.seekBar.isEnabled = true
            })
        } else {
            lockButton.isSelected = true
            enhancedSeekBar.setBtnInvisible(true)
            enhancedSeekBar.seekBar.isEnabled = false
        }
    }

    /**
     * This does nothing unless the protocol offers both TargetTemperatureFunction and
     * WorkModeFunction and the entity is loaded.
     */
    private fun handleTargetTemperature(progress: Float) {
            (protocol as? TargetTemperatureFunction)?.takeIf { it is WorkModeFunction }?.let { targetTemperatureFunction ->
                deviceEntity?.let { deviceEntity ->
                    val supportWorkModeFunction = targetTemperatureFunction as WorkModeFunction
                    val currentWorkMode =
                        WorkMode.fromValue(supportWorkModeFunction.getWorkMode(deviceEntity.deviceId))

                    val targetTemperatureParams = targetTemperatureFunction.getChangeTargetTemperatureParams(progress)
                    // A device that supports temporary manual mode, and is in Auto or
                    // TEMPORARY_MANUAL, keeps its mode, so only the temperature is sent.
                    val keepWorkMode = supportWorkModeFunction.supportTemporaryManualMode(deviceEntity.deviceId)
                            && (
                                    currentWorkMode == WorkMode.Auto
                                    || currentWorkMode == WorkMode.TEMPORARY_MANUAL)
                    // In Manual, or when the mode is kept, only the temperature is sent. In any
                    // other mode, such as Eco, the switch to Manual is sent together with the
                    // temperature.
                    val params = if (currentWorkMode == WorkMode.Manual || keepWorkMode) {
                        targetTemperatureParams
                    } else {
                        targetTemperatureParams + supportWorkModeFunction.getChangeWorkModeParams(WorkMode.Manual.value)
                    }
                    // The write runs through the same guard that wraps the target-temperature
                    // flow.
                    manualTargetTempStatusGuard.handleReportStatus {
                        DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                            context = requireContext(),
                            deviceId = deviceEntity.deviceId,
                            params = params
                        )

                    }

                }

            }

    }

    /**
     * The return inside let leaves the whole function, so no duration is sent while the device is
     * already in Boost. It also does nothing before the entity is loaded.
     */
    internal suspend fun handleBoostDuration() {
        (protocol as? WorkModeFunction)?.let { workModeFunction ->
            // 当前已是Boost模式时不处理
            workModeFunction.getWorkMode(deviceId)?.let { workMode ->
                if (workMode == WorkMode.Boost.value) return
            }
            deviceEntity?.let { device ->
                val params = workModeFunction.getBoostDurationParams(device.deviceId)
                DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                    context = requireContext(),
                    deviceId = device.deviceId,
                    params = params
                )
            }
        }
    }

    /**
     * Other modes are sent as-is, even when the device is already in that mode.
     */
    internal fun handleButtonClick(targetWorkMode: WorkMode) {
        (protocol as? WorkModeFunction)?.let { workModeFunction ->
            val workMode = workModeFunction.getWorkMode(deviceId)
            val lastWorkMode = (protocol as WorkModeFunction).getLastWorkMode(deviceId)
            deviceEntity?.let { device ->
                val targetWorkMode = if (targetWorkMode == WorkMode.Boost) {
                    if (workMode == WorkMode.Boost.value)
                        lastWorkMode ?: WorkMode.Manual.value
                    else
                        WorkMode.Boost.value
                } else
                    targetWorkMode.value
                val params = workModeFunction.getChangeWorkModeParams(
                    targetWorkMode
                )
                // The send runs in the view's lifecycle scope, not in coroutineJobs, so it ends
                // when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                        context = requireContext(),
                        deviceId = device.deviceId,
                        params = params
                    )
                }
            }
        }
    }

    /**
     * Cancelling stops the status observers once the views they write to are gone. The list is
     * cleared on the next loadDeviceData call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(
            TAG,
            "onDestroy                                                                                                                                                                                                   "
        )
        coroutineJobs.forEach { it.cancel() }
    }

    /**
     * isDeviceDetail is read back in setupViews, where a missing key counts as true.
     */
    companion object {
        // 静态方法，用于创建 Fragment 实例，允许传递参数
        fun newInstance(deviceId: String, uiid: Int, isDeviceDetail: Boolean = true): TRVFragment {
            val fragment = TRVFragment()
            val args = Bundle().apply {
                putString("deviceId", deviceId)
                putInt("uiid", uiid)
                putBoolean("isDeviceDetail", isDeviceDetail)
            }
            fragment.arguments = args
            return fragment
        }

        private const val TAG = "TRVFragment"
    }

    /**
     * This stays null until loadDeviceData finds the entity. Until then, the temperature, mode and
     * boost handlers send nothing.
     */
    private var deviceEntity: DeviceEntity? = null
    // 不同version适配
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        handle4Inch = { mapOf(
            "tempHumidityIcon" to listOf(VersionViewStyle.IconStyle(38f, 38f)),
            "tempHumidityText" to listOf(VersionViewStyle.TextStyle(24f)),
            "modeText" to listOf(VersionViewStyle.TextStyle(24f)),
            "modeBtn" to listOf(
                VersionViewStyle.LayoutSizeStyle(210f, 64f),
                VersionViewStyle.MarginStyle(null, null, null, 12)
            ),
            "lockButton" to listOf(
                VersionViewStyle.IconStyle(58f, 58f),
                VersionViewStyle.MarginStyle(110, null, null, null)
            ),
            "enhancedSeekBar" to listOf(
                VersionViewStyle.LayoutSizeStyle(360f, 360f),
                VersionViewStyle.MarginStyle(null, 0, -180, null)
            ),
            "tvValue" to listOf(VersionViewStyle.TextStyle(40f)),
            "btnIncrease" to listOf(
                VersionViewStyle.LayoutSizeStyle(50f, 50f),
                VersionViewStyle.MarginStyle(40, null, null, 20)
            ),
            "btnDecrease" to listOf(
                VersionViewStyle.LayoutSizeStyle(50f, 50f),
                VersionViewStyle.MarginStyle(40, 20, null, null)
            )
        )},
        handle47Inch = { VersionUtils.orientationHandler(
            handlePortrait = { mapOf(
                "enhancedSeekBar" to listOf(VersionViewStyle.MarginStyle(null, -10, -210, null)),
                "tvValue" to listOf(VersionViewStyle.TextStyle(40f)),
                "btnIncrease" to listOf(VersionViewStyle.MarginStyle(50, null, null, 20)),
                "btnDecrease" to listOf(VersionViewStyle.MarginStyle(50, 20, null, null))
            )},
            handleLandscape = null
        )},
    ) ?: emptyMap()
}
