/*
 * Shows a sensor card's alarm and exception state on top of the status card, and lets the user
 * cancel an active alarm by tapping the type icon. Binding resets all per-card state and disables
 * the icon. Online updates, posted to the card view, and status updates then set the flags and
 * call renderAlarm, which picks the icon override, the card colour and whether the icon is
 * clickable. A tap launches the cancel request on a main-thread scope, and clear resets everything
 * for reuse.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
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
 * 根据 updateStatus 展示报警/异常状态；在线且报警时点击图标发送取消报警指令。
 */
class SensorAlarmSimpleCardVH(
    itemView: View,
    context: Context,
    protocol: BaseProtocol,
    statusType: UIIDCommonConfig.StatusCardType
) : StatusSimpleCardVH(itemView, context, protocol as InfoShowCardFunction, statusType) {

    companion object {
        private const val TAG = "SensorAlarmSimpleCardVH"
    }

    /** 取消报警指令是否正在发送 */
    private var cancelAlarmPending = false

    /**
     * Last value from getCardAlarmState; kept as is when that call returns null.
     */
    private var alarmActive = false

    private var cancelAlarmJob: Job? = null

    /**
     * SupervisorJob keeps one failed cancel job from cancelling the scope for later launches;
     * Main.immediate keeps the flag updates on the main thread.
     */
    private val alarmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val sensorCard = itemView as? MaterialCardView

    /**
     * Null when the protocol has no alarm function; then no cancel can be sent.
     */
    private val alarmFunction = protocol as? DeviceCardAlarmFunction

    private val alarmIconFlow = MutableStateFlow<Int?>(null)

    /**
     * Every update compares this with the incoming card id to drop updates for a card this view no
     * longer shows.
     */
    private var boundDeviceId: String? = null

    private var currentOnlineStatus: OnlineStatus = OnlineStatus.Offline

    private var exceptionActive = false

    /**
     * Holds the icon chosen by renderAlarm; null when offline or when neither alarm nor exception
     * is active.
     */
    override val iconOverrideFlow: StateFlow<Int?>
        get() = alarmIconFlow

    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        bindAlarmStatus(card)
    }

    private fun bindAlarmStatus(card: CardItem) {
        cancelAlarmJob?.cancel()
        boundDeviceId = card.id
        // Until updateOnlineUI runs again, the rebound card renders as offline and cannot be
        // tapped.
        currentOnlineStatus = OnlineStatus.Offline
        exceptionActive = false
        alarmActive = false
        cancelAlarmPending = false
        ivType.setOnClickListener(null)
        ivType.isClickable = false
        ivType.isFocusable = false
    }

    private fun renderAlarm(card: CardItem) {
        if (boundDeviceId != card.id) return
        val isOnline = currentOnlineStatus != OnlineStatus.Offline
        // Alarm wins over exception: online with both flags true gives ic_alarm.
        alarmIconFlow.value = if (isOnline) {
            when {
                alarmActive -> R.drawable.ic_alarm
                exceptionActive -> ImageResProvider.getExceptionIcon(card.uiId)
                else -> null
            }
        } else {
            null
        }
        sensorCard?.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext,
                when {
                    !isOnline -> R.color.offline
                    alarmActive -> R.color.alarmColor
                    else -> R.color.online
                }
            )
        )
        // Captured at render time; sendCancelAlarm checks the live state again, since it may have
        // changed before the tap.
        val canCancel = alarmActive && isOnline && !cancelAlarmPending
        ivType.setOnClickListener {
            if (canCancel) {
                sendCancelAlarm(card)
            }
        }
        ivType.isClickable = canCancel
        ivType.isFocusable = canCancel
    }

    private fun sendCancelAlarm(card: CardItem) {
        // Returns quietly when there is no alarm function or no cancel parameters.
        val cancelParams = alarmFunction?.getCancelAlarmParams() ?: return
        if (boundDeviceId != card.id || !alarmActive || currentOnlineStatus == OnlineStatus.Offline || cancelAlarmPending) {
            return
        }
        // Set before launching, so a second tap during the request is ignored.
        cancelAlarmPending = true
        // Cancels any earlier job so only one cancel request runs at a time.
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
                // Only 0 counts as success; any other code goes to the error manager.
                if (result != 0) {
                    Logger.e(TAG, "控制失败")
                    OperatorErrorManager.interceptResponse(MainApplication.context, result)
                }
            } finally {
                // Runs on failure and on cancellation too, so the pending flag is always released.
                cancelAlarmPending = false
            }
        }
    }


    override fun updateOnlineUI(onlineStatus: OnlineStatus,card:CardItem) {
        super.updateOnlineUI(onlineStatus,card)
        // The device id is checked again inside the post because the view may be rebound before it
        // runs.
        sensorCard?.post {
            if (boundDeviceId != card.id) return@post
            currentOnlineStatus = onlineStatus
            renderAlarm(card)
        }
    }


    override suspend fun updateStatus(
        status: Map<*, *>,
        card: CardItem,
        onlineStatus: OnlineStatus,
        generation: Long
    ) {
        super.updateStatus(status, card, onlineStatus, generation)
        // Stops when the map cannot be cast to string keys.
        val safeStatus = MapUtils.safeCastToMapStringAny(status) ?: return
        if (boundDeviceId != card.id) return
        // Only a Boolean true counts; a missing key or any other value clears the exception.
        exceptionActive = safeStatus["isException"] == true
        alarmFunction?.getCardAlarmState(safeStatus)?.let { alarm ->
            alarmActive = alarm
            // When the alarm is cleared, any cancel request in flight is stopped and no longer
            // marked pending.
            if (!alarmActive) {
                cancelAlarmPending = false
                cancelAlarmJob?.cancel()
                cancelAlarmJob = null
            }
        }
        renderAlarm(card)
    }


    /**
     * Resets this class's state and icon click handling before the base class clears its own.
     */
    override fun clear() {
        cancelAlarmJob?.cancel()
        cancelAlarmJob = null
        cancelAlarmPending = false
        boundDeviceId = null
        currentOnlineStatus = OnlineStatus.Offline
        alarmActive = false
        alarmIconFlow.value = null
        exceptionActive = false
        ivType.setOnClickListener(null)
        ivType.isClickable = false
        ivType.isFocusable = false
        super.clear()
    }

}
