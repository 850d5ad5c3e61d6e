/*
 * Renames a device in local storage, then sends the new name to the gateway sub-device endpoint
 * through the websocket service. It also moves a device between panel lists held in
 * PannelsRepository. moveDeviceToPanel returns the panel lists it changed, in the form
 * reportPanelChanges sends as an update message. ensurePanelVisible sends the showable-panel list
 * by itself, on its own IO coroutine.
 */
package com.galrenex.localweb.web.util

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.GatewayApiInfo
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设备信息更新辅助工具类
 *
 * 封装名称更新（云端 + 本地）、面板管理等业务逻辑
 */
object DeviceInfoUpdateHelper {

    /**
     * 更新设备名称（本地 + 云端）
     *
     * 本地：调用 DeviceRepository.handleDeviceNameChange()
     * 云端：通过 gateway API 同步
     *
     * @param context Context
     * @param deviceId 设备 ID
     * @param name 新名称
     */
    suspend fun updateDeviceName(
        context: Context,
        deviceId: String,
        name: String
    ) {
        // 本地更新名称
        DeviceRepository.getInstance(context).handleDeviceNameChange(deviceId, name)

        // 云端：走 gateway API
        val ws = ServiceManager.webSocketService ?: return
        // The local rename has already happened by this point, so with no websocket service the
        // cloud sync is skipped and only the local name changes.
        ws.requestViaGateway(
            GatewayApiInfo(
                uri = "/v2/d/gateway/sub-device",
                method = "PUT",
                body = Gson().toJson(
                    mapOf(
                        "deviceid" to deviceId,
                        "name" to name
                    )
                )
            )
        )
    }

    /**
     * 移动设备到目标面板
     *
     * @return 面板变更映射（panelName → 新 device ID 列表）
     */
    fun moveDeviceToPanel(
        deviceId: String,
        targetPanel: String?
    ): Map<String, List<String>> {
        val changedPanels = mutableMapOf<String, List<String>>()

        // The device is removed from every panel before it is added, so it ends up in at most the
        // target panel; the updated lists of the panels it left are recorded.
        val removedPanels = PannelsRepository.removeItemFormAllScreenList(deviceId)
        removedPanels?.forEach { (k, v) -> changedPanels[k] = v }

        // A null or empty target leaves the device in no panel, and the result holds only the
        // panels it was removed from.
        if (targetPanel != null && targetPanel.isNotEmpty()) {
            ensurePanelVisible(targetPanel)

            val newList = PannelsRepository.addIdToScreenList(deviceId, targetPanel)
            PannelsRepository.setScreenList(targetPanel, newList)
            // This write comes after the removals, so moving a device into a panel it already sat
            // in reports the list that contains it, not the list it was removed from.
            changedPanels[targetPanel] = newList
        }

        Logger.d("LocalWebModule", "moveDeviceToPanel > deviceId=$deviceId,targetPanel=$targetPanel,changedPanels=$changedPanels")

        return changedPanels
    }

    /**
     * 确保目标面板在 showablePannels 中，若不存在则追加并立即上报
     */
    private fun ensurePanelVisible(targetPanel: String) {
        // The target is matched against the map's values, and the matching key is what
        // showablePannels stores; if nothing matches, nothing is added or reported.
        val panelKey = PannelsRepository.screenListMap.entries
            .firstOrNull { it.value == targetPanel }?.key ?: return

        val showable = PannelsRepository.getShowablePannels()
        if (!showable.contains(panelKey)) {
            val newShowable = showable.toMutableList().also { it.add(panelKey) }
            PannelsRepository.setShowablePannels(newShowable)
            Logger.d("LocalWebModule", "ensurePanelVisible > added $panelKey to showablePannels, new=$newShowable")
            // 立即上报 showablePannels
            CoroutineScope(Dispatchers.IO).launch {
                // This runs detached from the caller and is not awaited, so the caller returns
                // before the report is sent and never sees a failure.
                ServiceManager.webSocketService?.reportDeviceMessage(
                    StaticDataManager.getDeviceID(),
                    IWebSocketService.ReportType.Update,
                    mapOf("showablePannels" to newShowable)
                )
            }
        }
    }

    /**
     * 上报面板变更
     */
    suspend fun reportPanelChanges(changedPanels: Map<String, List<String>>) {
        // An empty map sends nothing; otherwise each changed panel name goes out with its id list
        // in one update.
        if (changedPanels.isNotEmpty()) {
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                changedPanels.mapValues { it.value }
            )
        }
    }
}
