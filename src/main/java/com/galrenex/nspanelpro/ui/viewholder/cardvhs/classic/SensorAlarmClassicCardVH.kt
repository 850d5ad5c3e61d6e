/*
 * Extends the status card so an alarm-capable sensor card tracks online, exception and alarm state
 * for the bound device, and redraws background, icon and tap handling from that state. bindOthers
 * resets this state after the parent binds. updateStatus and updateOnlineUI then feed in new
 * state, and both finish in renderAlarm, which publishes any replacement icon through
 * iconOverrideFlow. A tap while alarming launches a cancel request on a main-thread scope, and
 * cancelAlarmPending blocks repeat sends until it ends. boundDeviceId guards each update against a
 * card that is no longer bound.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.protocol.functions.DeviceCardAlarmFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.MapUtils
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 功能：报警类 Sensor Classic 卡片，可下发 `cancelAlarmParams` 取消告警。
 *
 * 显示：
 * - 在线/离线：背景色；
 * - 告警/异常：图标；
 * - 告警态可点击图标下发取消告警（若协议提供 cancelAlarmParams）。
 *
 * @param itemView 卡片 View
 * @param context 上下文
 * @param protocol 协议（实现 DeviceCardAlarmFunction 时才支持告警）
 * @param statusType 状态卡类型
 */
class SensorAlarmClassicCardVH(itemView: View, context: Context, protocol: BaseProtocol, statusType: UIIDCommonConfig.StatusCardType) : StatusClassicCardVH(itemView, context, protocol as InfoShowCardFunction, statusType) {
    /**
     * Null when the protocol does not implement DeviceCardAlarmFunction; then alarmActive is never
     * set true and sendCancelAlarm returns at once.
     */
    private val alarmFunction: DeviceCardAlarmFunction? = protocol as? DeviceCardAlarmFunction
    /**
     * SupervisorJob keeps one failed cancel job from cancelling the scope, and the Main dispatcher
     * runs the finally block on the same thread as the click handler.
     */
    private val alarmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Null when itemView is not a MaterialCardView, in which case background colouring is skipped.
     */
    private val sensorCard: MaterialCardView? = itemView as? MaterialCardView
    private val alarmIconFlow = MutableStateFlow<Int?>(null)
    override val iconOverrideFlow: StateFlow<Int?> get() = alarmIconFlow
    private var cancelAlarmJob: Job? = null
    private var cancelAlarmPending = false
    private var boundDeviceId: String? = null
    /**
     * Starts Offline, so the icon stays unclickable until an online update arrives.
     */
    private var currentOnlineStatus: DeviceStatusManager.OnlineStatus = DeviceStatusManager.OnlineStatus.Offline
    private var exceptionActive = false
    private var alarmActive = false
    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        bindAlarmStatus(card)
    }

    /**
     * Cancels any request left over from the previous card and resets state without rendering; the
     * first render waits for a status or online update.
     */
    private fun bindAlarmStatus(card: CardItem) {
        cancelAlarmJob?.cancel()
        boundDeviceId = card.id
        currentOnlineStatus = DeviceStatusManager.OnlineStatus.Offline
        exceptionActive = false
        alarmActive = false
        cancelAlarmPending = false
        ivDeviceType.setOnClickListener(null)
        ivDeviceType.isClickable = false
        ivDeviceType.isFocusable = false
    }

    /**
     * With the device online, alarm active and nothing pending, this shows ic_alarm on alarmColor
     * and makes the icon clickable. With no alarm but an exception, it shows the exception icon
     * for uiId on the online colour. When offline, it always shows no icon on the offline colour.
     */
    private fun renderAlarm(card: CardItem) {
        if (boundDeviceId != card.id) return
        val isOffline = currentOnlineStatus == DeviceStatusManager.OnlineStatus.Offline
        alarmIconFlow.value = if (!isOffline) {
            if (alarmActive) {
                R.drawable.ic_alarm
            } else {
                if (exceptionActive) {
                    ImageResProvider.getExceptionIcon(card.uiId)
                } else {
                    null
                }
            }
        } else {
            null
        }
        val colorResId = when {
            isOffline -> R.color.offline
            alarmActive -> R.color.alarmColor
            else -> R.color.online
        }
        sensorCard?.setCardBackgroundColor(ContextCompat.getColor(mContext, colorResId))
        val canClick = alarmActive && !isOffline && !cancelAlarmPending
        // canClick is fixed at render time, so sendCancelAlarm checks the live state again before
        // sending.
        ivDeviceType.setOnClickListener {
            if (canClick) sendCancelAlarm(card)
        }
        ivDeviceType.isClickable = canClick
        ivDeviceType.isFocusable = canClick
    }

    private fun sendCancelAlarm(card: CardItem) {
        // Returns if there is no alarm function or it gives no cancel params.
        val cancelParams = alarmFunction?.getCancelAlarmParams() ?: return
        if (boundDeviceId != card.id || !alarmActive || currentOnlineStatus == DeviceStatusManager.OnlineStatus.Offline || cancelAlarmPending) return
        // No re-render happens here, so the icon stays clickable; this flag is what stops a second
        // tap from sending again.
        cancelAlarmPending = true
        cancelAlarmJob?.cancel()
        cancelAlarmJob = alarmScope.launch {
            try {
                val result = OperatorUtil.changeDeviceStatus(
                    MainApplication.context,
                    card.id,
                    cancelParams,
                    ControlSource.UI
                )
                Log.d(TAG, "sendCancelAlarm result:$result")
                // Any result other than 0 counts as a failure and is passed to
                // OperatorErrorManager.
                if (result != 0) {
                    Logger.e(TAG, "控制失败")
                    OperatorErrorManager.interceptResponse(MainApplication.context, result)
                }
            } finally {
                // Runs on success, failure or cancellation, so the pending flag cannot stay stuck.
                cancelAlarmPending = false
            }
        }
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        super.updateOnlineUI(onlineStatus, card)
        // The update is posted to the view's queue, so the holder may be rebound or cleared before
        // it runs; hence the id check.
        sensorCard?.post {
            if (boundDeviceId != card.id) return@post
            currentOnlineStatus = onlineStatus
            renderAlarm(card)
        }
    }

    override suspend fun updateStatus(status: Map<*, *>, card: CardItem, onlineStatus: DeviceStatusManager.OnlineStatus) {
        super.updateStatus(status, card, onlineStatus)
        val map = MapUtils.safeCastToMapStringAny(status) ?: return
        if (boundDeviceId != card.id) return
        // A missing or non-Boolean isException counts as false.
        exceptionActive = (map["isException"] as? Boolean) == true
        // A null alarm state leaves alarmActive unchanged; a false one also drops any pending
        // cancel.
        alarmFunction?.getCardAlarmState(map)?.let { alarm ->
            alarmActive = alarm
            if (!alarm) {
                cancelAlarmPending = false
                cancelAlarmJob?.cancel()
                cancelAlarmJob = null
            }
        }
        renderAlarm(card)
    }

    /**
     * Resets every field, including the icon override, before the parent clears, so a recycled
     * holder starts blank.
     */
    override fun clear() {
        cancelAlarmJob?.cancel()
        cancelAlarmJob = null
        cancelAlarmPending = false
        boundDeviceId = null
        currentOnlineStatus = DeviceStatusManager.OnlineStatus.Offline
        alarmActive = false
        alarmIconFlow.value = null
        exceptionActive = false
        ivDeviceType.setOnClickListener(null)
        ivDeviceType.isClickable = false
        ivDeviceType.isFocusable = false
        super.clear()
    }

    companion object {
        private const val TAG = "SensorAlarmClassicCardVH"
    }
}
