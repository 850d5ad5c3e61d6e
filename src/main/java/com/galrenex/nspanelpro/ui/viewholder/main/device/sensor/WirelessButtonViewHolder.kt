/*
 * Shows a wireless button's status text on a home-screen grid card. Each online-status change
 * cancels the previous work and starts collecting a card-info flow from the protocol on a
 * main-thread scope. Every map the flow emits is turned into a message chosen by the device's uiId
 * and written to statusText. unbind stops collection but keeps the scope alive. cleanup cancels
 * the scope for good.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.sensor

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.utils.MapUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig.ScreenType
import com.galrenex.nspanelpro.config.UIIDDeviceMessageMap
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * 无线开关首页卡片
 */
class WirelessButtonViewHolder(
    context: Context,
    container: View
) : BaseThingGridViewHolder(context, container) {

    /**
     * All three screen types map to the same 3x3 grid of this one layout, with two nulls in the
     * last row.
     */
    companion object {
        private const val TAG = "WirelessButtonViewHolder"

        // 屏幕类型到布局资源ID的映射表
        val screenLayoutMap = mapOf(
            ScreenType.NsPanelPro120Vertical to listOf(
                listOf(R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button),
                listOf(R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button),
                listOf(R.layout.main_thing_wireless_button, null,null)
            ),
            ScreenType.NsPanelPro120Landscape to listOf(
                listOf(R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button),
                listOf(R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button),
                listOf(R.layout.main_thing_wireless_button, null,null)
            ),
            ScreenType.NsPanelPro195 to listOf(
                listOf(R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button),
                listOf(R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button, R.layout.main_thing_wireless_button),
                listOf(R.layout.main_thing_wireless_button, null,null)
            )
        )
    }

    /**
     * Holds the current collection job so loadDeviceData and unbind can cancel it and keep only
     * one collector running.
     */
    private val coroutineJobs = mutableListOf<Job>()


    // 创建自己的作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 状态文本视图
    private var statusText: TextView? = null

    init {
        try {
            // findViewById returns null if the id is absent, so later text updates are skipped by
            // safe calls.
            statusText = container.findViewById(R.id.statusText)
        } catch (e: Exception) {
            Log.e(TAG, "初始化无线开关首页卡片失败", e)
        }
    }

    override fun adaptViewToScreen(options: BaseGridViewHolder.Options) {
        super.adaptViewToScreen(options)
        // The text size is only set inside the block handed to VersionUtils.inchHandler.
        VersionUtils.inchHandler({
            statusText?.textSize = 16f
        })
    }

    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload,options)
        // Reads the inherited onlineStatus after super has handled the payload.
        loadDeviceData(onlineStatus)
    }

    private fun loadDeviceData(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // 取消之前的加载任务
        coroutineJobs.forEach { it.cancel() }
        // Clearing after cancelling keeps finished jobs from piling up.
        coroutineJobs.clear()

        // The SupervisorJob keeps one failing launch from cancelling the scope.
        coroutineJobs.add(scope.launch {
            observeCardInfo(onlineStatus)
        })

        Log.d(TAG, "loadDeviceData:  end")
    }

    private fun updateStatus(status: Map<*, *>) {
        val uiid = deviceEntity.uiId
        val messages = UIIDDeviceMessageMap.getMessageFunctionsByUiid(context, uiid)
        // If the cast fails, the text keeps its previous value.
        val statusMap = MapUtils.safeCastToMapStringAny(status) ?: return
        statusText?.text = messages.getCurrentMessage(statusMap)
    }

    /**
     * Returns without updating if protocol is not an InfoShowCardFunction or gives no flow.
     * collectLatest drops unfinished handling when a newer value arrives, and values that are not
     * maps are ignored.
     */
    private suspend fun observeCardInfo(onlineStatus:DeviceStatusManager.OnlineStatus) {
        (protocol as?InfoShowCardFunction)?.getCardShowInfo(context,onlineStatus,deviceEntity.deviceId)?.collectLatest { value ->
            (value as? Map<*, *>)?.let { info ->
                updateStatus(info)
            }
        }
    }

    override fun unbind() {
        super.unbind()
        // Only the jobs are cancelled, so a later status change can launch again on the same
        // scope.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
    }


    override fun cleanup() {
        super.cleanup()
        // A cancelled scope cannot be reused, so launches after this start already cancelled.
        scope.cancel()
    }
}
