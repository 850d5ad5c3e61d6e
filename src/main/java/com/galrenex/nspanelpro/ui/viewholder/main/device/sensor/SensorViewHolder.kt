/*
 * Drives a sensor card in the home grid by turning the device's card-info stream into status text,
 * text color, an override icon and a blinking center icon. Each online-status change cancels the
 * running collection and starts a new one on the main thread, which either resets the card to its
 * offline look or collects the protocol's info flow into updateStatus. The job list, the animator
 * and the icon flow are shared between that coroutine and unbind, which stops collection and
 * resets the card. Once cleanup cancels the scope, later launches from loadDeviceData do not run.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.sensor

import android.animation.ObjectAnimator
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.utils.MapUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.config.UIIDDeviceMessageMap
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.DeviceCardUIDisplayUtil
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 传感器设备
 */
class SensorViewHolder(context: Context, container: View) :
    BaseThingGridViewHolder(context, container) {

    companion object {
        private const val TAG = "SensorViewHolder"

        /**
         * All three screen types share the same 3x3 grid, with seven cells using the sensor layout
         * and the last two cells of the bottom row left null.
         */
        val screenLayoutMap: Map<GridConfig.ScreenType, List<List<Int?>>>

        init {
            val deviceLayout = R.layout.main_thing_sensor
            screenLayoutMap = mapOf(
                GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                    listOf(deviceLayout, deviceLayout, deviceLayout),
                    listOf(deviceLayout, deviceLayout, deviceLayout),
                    listOf(deviceLayout, null, null),
                ),
                GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                    listOf(deviceLayout, deviceLayout, deviceLayout),
                    listOf(deviceLayout, deviceLayout, deviceLayout),
                    listOf(deviceLayout, null, null),
                ),
                GridConfig.ScreenType.NsPanelPro195 to listOf(
                    listOf(deviceLayout, deviceLayout, deviceLayout),
                    listOf(deviceLayout, deviceLayout, deviceLayout),
                    listOf(deviceLayout, null, null),
                )
            )
        }
    }

    private var animator: ObjectAnimator? = null

    /**
     * Holds the collector started by loadDeviceData, so a reload or unbind can cancel it before
     * anything else writes to the views.
     */
    private val coroutineJobs: MutableList<Job> = mutableListOf()
    /**
     * SupervisorJob keeps one failed collector from cancelling the scope, and Dispatchers.Main
     * lets the collector touch views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Null means no override; it holds the exception icon only while the latest status reports an
     * exception.
     */
    private val _iconOverrideFlow = MutableStateFlow<Int?>(null)

    override val iconOverrideFlow: StateFlow<Int?>
        get() = _iconOverrideFlow

    private var statusText: TextView? = null

    /**
     * If the lookup throws, statusText stays null, and every later use of it is null-safe.
     */
    init {
        try {
            statusText = container.findViewById(R.id.statusText)
        } catch (e: Exception) {
            Log.e(TAG, "初始化首页卡片失败", e)
        }
    }

    override fun adaptViewToScreen(options: BaseGridViewHolder.Options) {
        super.adaptViewToScreen(options)

        // Only the 4-inch handler is given, so other screen sizes keep the layout's text size.
        VersionUtils.inchHandler(
            handle4Inch = {
                statusText?.setTextSize(16f)
            }
        )
    }

    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)
        // Uses the onlineStatus property held by the base class, which is read after super has
        // handled the payload.
        loadDeviceData(onlineStatus)
    }

    private fun loadDeviceData(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // Cancelling first ensures that two collectors never write to the same card at once.
        for (job in coroutineJobs) {
            job.cancel()
        }
        coroutineJobs.clear()

        val scopeJob = scope.launch {
            observeCardInfo(onlineStatus)
        }
        coroutineJobs.add(scopeJob)

        Log.d(TAG, "loadDeviceData:  end")
    }


    private fun updateStatus(status: Map<*, *>) {
        val deviceCurrentMessageByUiid =
            UIIDDeviceMessageMap.getMessageFunctionsByUiid(context, deviceEntity.uiId)

        // If the map cannot be cast, the method returns and the card keeps its previous text and
        // color.
        val newStatus = MapUtils.safeCastToMapStringAny(status) ?: return

        // 更新状态文本
        statusText?.text = deviceCurrentMessageByUiid.getCurrentMessage(newStatus)

        // A missing or non-Boolean isException entry counts as no exception.
        val isException = newStatus["isException"] as? Boolean ?: false

        setExceptionStatus(isException)
    }

    /**
     * 根据uiId判断异常颜色及图标亮暗
     */
    private fun setExceptionStatus(isException: Boolean) {
        val textColor = DeviceCardUIDisplayUtil.getExceptionTextColorInt(
            deviceEntity.uiId, isException,
            ContextCompat.getColor(context, R.color.descriptionText)
        )
        statusText?.setTextColor(textColor)

        //设置图标
        _iconOverrideFlow.value = if (isException) {
            ImageResProvider.getExceptionIcon(deviceEntity.uiId)
        } else {
            null
        }

        //设置闪烁图标
        val isExceptionBlinkIcon = UIIDConfig.getExceptionBlinkIcon(deviceEntity.uiId)

        // The old animator is stopped before a new one starts, so repeated exception updates do
        // not stack blink animations on the same icon.
        if (isException && isExceptionBlinkIcon) {
            DeviceCardUIDisplayUtil.stopBlinkAnimation(centerIcon!!, animator)
            animator = DeviceCardUIDisplayUtil.startBlinkAnimation(centerIcon!!)
        } else {
            DeviceCardUIDisplayUtil.stopBlinkAnimation(centerIcon!!, animator)
        }
    }

    /**
     * 监听卡片统一的UI消息，这些消息是：
     * - 异常状态
     * - 当前状态
     */
    private suspend fun observeCardInfo(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val protocol: BaseProtocol = protocol
        val deviceId = deviceEntity.deviceId

        // When the device is offline, the card is reset and no collection starts, so the coroutine
        // ends at once.
        if (!isOnline) {
            resetCardToOffline()
            return
        }

        // Protocols that do not implement InfoShowCardFunction leave the card unchanged. A null
        // flow skips collection, and distinctUntilChanged drops equal consecutive values.
        // collectLatest abandons an update still in progress when a newer value arrives, and
        // values that are not maps are skipped.
        if (protocol is InfoShowCardFunction) {
            //获取当前状态
            protocol.getCardShowInfo(context, onlineStatus, deviceId)
                ?.distinctUntilChanged()?.collectLatest { newInfo ->
                    val statusMap = newInfo as? Map<*, *> ?: return@collectLatest
                    updateStatus(statusMap)
                }
        }
    }

    /**
     * Clears the override icon, shows empty text in the offline color, stops blinking and forgets
     * the animator.
     */
    private fun resetCardToOffline() {
        _iconOverrideFlow.value = null
        statusText?.setTextColor(ContextCompat.getColor(context, R.color.offLineText))
        statusText?.text = ""

        //停止闪烁动画
        DeviceCardUIDisplayUtil.stopBlinkAnimation(centerIcon!!, animator)
        animator = null
    }

    private fun clearUIStatus() {
        resetCardToOffline()
    }

    /**
     * Only the jobs are cancelled here, not the scope, so a later status change can start
     * collecting again.
     */
    override fun unbind() {
        super.unbind()
        // 取消之前的协程任务
        for (job in coroutineJobs) {
            job.cancel()
        }
        coroutineJobs.clear()
        clearUIStatus()
    }

    override fun cleanup() {
        super.cleanup()
        // The scope is cancelled for good, so any launch after this point does not run.
        scope.cancel()
    }
}
