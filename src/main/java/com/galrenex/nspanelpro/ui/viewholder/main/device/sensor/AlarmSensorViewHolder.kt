/*
 * Renders a home-screen alarm sensor card from a stream of device status maps and lets the user
 * cancel an active alarm by tapping the center icon. An online-status change calls loadDeviceData,
 * which launches observeCardInfo in the holder's scope. That collects the protocol's card info
 * flow and passes each map to updateStatus, which calls renderCardVisual, which chooses
 * renderAlarmCard or setExceptionStatus. The methods share alarmActive, cancelAlarmPending,
 * cancelAlarmJob and animator. unbind stops the collector and shows the offline look, while
 * cleanup cancels the whole scope, so nothing launched afterwards runs.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.sensor

import android.animation.ObjectAnimator
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.DeviceCardAlarmFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.utils.MapUtils
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.config.UIIDDeviceMessageMap
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.DeviceCardUIDisplayUtil
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Home Page DeviceCard ViewHolder
 */
class AlarmSensorViewHolder(
    context: Context,
    container: View
) : BaseThingGridViewHolder(context, container) {

    /**
     * screenLayoutMap gives each of three screen types a three-by-three grid of layouts, all the
     * same alarm sensor layout; in the third row only the first cell has a layout and the other
     * two are null.
     */
    companion object {
        private const val TAG = "SensorViewHolder"

        // Home Screen Layout Mapping
        val screenLayoutMap = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor),
                listOf(R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor),
                listOf(R.layout.main_thing_alarm_sensor, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor),
                listOf(R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor),
                listOf(R.layout.main_thing_alarm_sensor, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor),
                listOf(R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor, R.layout.main_thing_alarm_sensor),
                listOf(R.layout.main_thing_alarm_sensor, null, null)
            )
        )
    }

    /**
     * Holds the collector launched by loadDeviceData; it is cleared before each new load and on
     * unbind, so at most one collector updates the card.
     */
    private val coroutineJobs = mutableListOf<Job>()
    /**
     * The SupervisorJob keeps one failing child from cancelling its siblings, and Dispatchers.Main
     * keeps view updates on the main thread; the scope is cancelled only in cleanup.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val sensorCard: MaterialCardView? = container as? MaterialCardView
    private var statusText: TextView? = null
    /**
     * Null means no icon override; the base class reads it through the read-only iconOverrideFlow.
     */
    private val _iconOverrideFlow = MutableStateFlow<Int?>(null)
    override val iconOverrideFlow: StateFlow<Int?> get() = _iconOverrideFlow

    /**
     * The running blink animation, passed to stopBlinkAnimation before any new one starts so two
     * never overlap.
     */
    private var animator: ObjectAnimator? = null
    /**
     * Changes only when getCardAlarmState returns non-null, so a message without an alarm value
     * keeps the previous state.
     */
    private var alarmActive = false
    /**
     * True while a cancel request is in flight; it blocks repeat taps and is cleared in the
     * request's finally block, when the alarm clears, and on offline reset.
     */
    private var cancelAlarmPending = false
    private var cancelAlarmJob: Job? = null

    /**
     * Returns null when the protocol does not implement DeviceCardAlarmFunction, and then the
     * alarm style is never shown.
     */
    private fun getAlarmFunction(): DeviceCardAlarmFunction? {
        return protocol as? DeviceCardAlarmFunction
    }

    init {
        // If the lookup throws, statusText stays null; every later use of it is null-safe.
        try {
            statusText = container.findViewById(R.id.statusText)
        } catch (e: Exception) {
            Log.e(TAG, "初始化首页卡片失败", e)
        }
    }

    /**
     * 首页卡片适配
     */
    override fun adaptViewToScreen(options: BaseGridViewHolder.Options) {
        super.adaptViewToScreen(options)

        // Sets a 16sp status text size through VersionUtils.inchHandler, which decides whether the
        // block runs.
        VersionUtils.inchHandler({
            statusText?.setTextSize(16f)
        })
    }

    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)
        // Each online change restarts observation using the new status.
        loadDeviceData(onlineStatus)
    }

    /**
     * 清理旧UI状态
     */
    override fun unbind() {
        super.unbind()

        // 取消协程监听
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 清理UI状态
        clearUIStatus()
    }

    override fun cleanup() {
        super.cleanup()
        // Once the scope is cancelled, later launches in it are cancelled immediately.
        scope.cancel()
    }

    /**
     * 加载设备数据
     */
    private fun loadDeviceData(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // 清理所有旧的监听器
        coroutineJobs.forEach { it.cancel() }
        // Old collectors are cancelled first so a stale flow cannot overwrite the new one.
        coroutineJobs.clear()
        // 加载设备显示
        val job = scope.launch {
            // observeCardInfo suspends while collecting, so this job stays active until it is
            // cancelled.
            observeCardInfo(onlineStatus)
        }
        coroutineJobs.add(job)

        Log.d(TAG, "loadDeviceData:  end")
    }

    /**
     * 更新设备状态
     */
    private fun updateStatus(status: Map<*, *>) {
        val uiId = deviceEntity.uiId
        // The message formatter is chosen by the device's uiId.
        val statusFunc = UIIDDeviceMessageMap.getMessageFunctionsByUiid(context, uiId)

        // If the map cannot be cast to string keys, the update is skipped entirely.
        MapUtils.safeCastToMapStringAny(status)?.let {msg ->
            statusText?.text = statusFunc.getCurrentMessage(msg)

            Log.d("UIID7044Alarm", "updateStatus")
            val alarmFunction = getAlarmFunction()
            if (alarmFunction != null) {
                val cardAlarmState = alarmFunction.getCardAlarmState(msg)
                // For example, a message reporting false sets alarmActive to false, clears the
                // pending flag and cancels any in-flight cancel request.
                if (cardAlarmState != null) {
                    alarmActive = cardAlarmState
                    if (!alarmActive) {
                        cancelAlarmPending = false
                        cancelAlarmJob?.cancel()
                        cancelAlarmJob = null
                    }
                }
            }

            // 只有上报为 true 时才视为异常
            val isException = msg["isException"] == true
            renderCardVisual(isException)
        }
    }

    /**
     * 根据异常+alarm状态显示卡片。
     * 只有当 alarm 处于激活状态时才渲染 alarm 卡片，否则退回普通异常样式。
     */
    private fun renderCardVisual(isException: Boolean) {
        Log.d("UIID7044Alarm", "renderCardVisual")
        // The exception-aware text color falls back to descriptionText.
        val textColor = DeviceCardUIDisplayUtil.getExceptionTextColorInt(
            deviceEntity.uiId,
            isException,
            ContextCompat.getColor(context, R.color.descriptionText)
        )

        statusText?.setTextColor(textColor)

        val alarmFunction = getAlarmFunction()
        // Without an alarm function, or while the alarm is inactive, the card uses the plain
        // exception style.
        if (alarmFunction == null || !alarmActive) {
            setExceptionStatus(isException)
            return
        }
        renderAlarmCard()
    }

    private fun renderAlarmCard() {
        Log.d("UIID7044Alarm", "renderAlarmCard")
        _iconOverrideFlow.value = com.veltaFen.R.drawable.ic_alarm
        // The current blink is stopped before a new one starts, so repeated renders never stack
        // animations.
        DeviceCardUIDisplayUtil.stopBlinkAnimation(centerIcon!!, animator)
        animator = DeviceCardUIDisplayUtil.startBlinkAnimation(centerIcon!!)

        sensorCard?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.alarmColor))

        centerIcon?.apply {
            // These flags reflect the state at render time; the listener rechecks the same state
            // when tapped, because cancelAlarmPending may change later without a re-render.
            isClickable = isOnline && !cancelAlarmPending
            isFocusable = isClickable
            setOnClickListener {
                if (isOnline && !cancelAlarmPending) {
                    sendCancelAlarm()
                }
            }
        }
        Log.d("UIID7044Alarm", "renderAlarmCard isOnline:${isOnline} cancelAlarmPending:${cancelAlarmPending}")
    }

    private fun sendCancelAlarm() {
        Log.d("UIID7044Alarm", "sendCancelAlarm")
        // Returns without effect when there are no cancel params, no active alarm, the device is
        // offline or a request is already pending.
        val cancelParams = getAlarmFunction()?.getCancelAlarmParams() ?: return
        if (!alarmActive || !isOnline || cancelAlarmPending) return

        // The flag is set before launching so a second tap is ignored at once.
        cancelAlarmPending = true
        cancelAlarmJob?.cancel()
        cancelAlarmJob = scope.launch {
            try {
                val result = OperatorUtil.changeDeviceStatus(
                    context,
                    deviceEntity.deviceId,
                    cancelParams,
                    ControlSource.UI
                )
                Log.d("UIID7044Alarm", "sendCancelAlarm result:${result}")
                // A result of 0 means success; any other code goes to OperatorErrorManager.
                if (result != 0) {
                    Logger.e(TAG, "控制失败")
                    OperatorErrorManager.interceptResponse(context, result)
                }
            } finally {
                // finally also runs on cancellation, so the flag is cleared however the job ends.
                cancelAlarmPending = false
            }
        }
    }

    /**
     * 显示异常状态
     */
    private fun setExceptionStatus(isException: Boolean) {
        Log.d("UIID7044Alarm", "setExceptionStatus")
        // Set card background color to online default
        val backgroundColor = ContextCompat.getColor(context, R.color.online)
        sensorCard?.setCardBackgroundColor(backgroundColor)

        // 设置异常图标
        _iconOverrideFlow.value  = if (isException) ImageResProvider.getExceptionIcon(deviceEntity.uiId) else null

        // 异常单色icon是否需要闪烁
        val isExBlinkIcon = UIIDConfig.getExceptionBlinkIcon(deviceEntity.uiId)
        // The icon blinks only when there is an exception and the uiId's configuration asks for a
        // blinking icon.
        if (isException && isExBlinkIcon) {
            DeviceCardUIDisplayUtil.stopBlinkAnimation(centerIcon!!, animator)
            animator = DeviceCardUIDisplayUtil.startBlinkAnimation(centerIcon!!)
        } else {
            DeviceCardUIDisplayUtil.stopBlinkAnimation(centerIcon!!, animator)
        }
        // Removes the cancel-alarm tap handler that renderAlarmCard may have installed.
        centerIcon?.apply {  /* 清除闪烁的背景点击事件*/
            setOnClickListener(null)
            isClickable = false
            isFocusable = false
        }
    }

    /**
     * 监听卡片显示信息
     */
    private suspend fun observeCardInfo(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d("UIID7044Alarm", "observeCardInfo")
        // A local copy lets the is-check smart-cast the protocol.
        val protocol = protocol
        val deviceId = deviceEntity.deviceId

        // 如果不在线，直接设置离线状态
        if (!isOnline) {
            // When offline, the card is reset and nothing is collected.
            resetCardToOffline()
            return
        }

        // If the protocol is not InfoShowCardFunction, nothing is collected and the card keeps its
        // current look.
        if (protocol is InfoShowCardFunction) {
            // distinctUntilChanged drops equal consecutive values, and collectLatest abandons work
            // on a value as soon as a newer one arrives.
            protocol.getCardShowInfo(context, onlineStatus, deviceId)
                ?.distinctUntilChanged()
                ?.collectLatest { statusInfo ->
                    (statusInfo as? Map<*, *>)?.let {
                        updateStatus(it)
                    }
                }
        }
    }

    private fun resetCardToOffline() {
        _iconOverrideFlow.value = null

        statusText?.apply {
            setTextColor(ContextCompat.getColor(this@AlarmSensorViewHolder.context, R.color.offLineText))
            text = ""
        }

        DeviceCardUIDisplayUtil.stopBlinkAnimation(centerIcon!!, animator)
        animator = null

        // 重置卡片背景颜色为离线颜色
        val backgroundColor = ContextCompat.getColor(context, R.color.offline)
        sensorCard?.setCardBackgroundColor(backgroundColor)

        // Cancelling the job also triggers its finally block; the flag is cleared here as well so
        // it is reset even when there is no job.
        cancelAlarmJob?.cancel()
        cancelAlarmJob = null
        cancelAlarmPending = false

        centerIcon?.apply {
            setOnClickListener(null)
            isClickable = false
            isFocusable = false
        }
    }

    /**
     * 清理UI状态
     */
    private fun clearUIStatus() {
        // After unbind the card shows the offline look until it is loaded again.
        resetCardToOffline()
    }

}
