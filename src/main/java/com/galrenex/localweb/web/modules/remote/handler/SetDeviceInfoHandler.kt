/*
 * Handles the set-device-info action. It parses the request, resolves the serial number to a
 * device id, then launches separate background jobs for a rename and for a panel move. Each job
 * runs only if its field is non-null, so a request can trigger zero, one or two jobs. If the
 * lookup finds no id, the handler returns fail(30000) before any job starts. The two jobs have no
 * ordering between them, and the reply does not wait for either.
 */
package com.galrenex.localweb.web.modules.remote.handler

import com.galrenex.common.log.Logger
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.remote.RemoteActions
import com.galrenex.localweb.web.modules.remote.protocol.findDeviceIdByAddr
import com.galrenex.localweb.web.modules.remote.protocol.toSetDeviceInfoRequest
import com.galrenex.localweb.web.util.DeviceInfoUpdateHelper
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * remote.setDeviceInfo — 设置设备名称/面板
 */
class SetDeviceInfoHandler(
    private val scope: CoroutineScope
) : BaseWsMessageHandler(RemoteActions.SET_DEVICE_INFO) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val action = this.actionRsp
        val request = try {
            context.dataObject()?.toSetDeviceInfoRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", e.message) }, action)
            )
        }

        // Logs both optional fields as they arrived, including nulls.
        Logger.d("RemoteModule", "setDeviceInfo serialNumber=${request.serialNumber}, name=${request.name}, panel=${request.panel}")

        // The lookup happens even when name and panel are both null, so an unknown serial number
        // still fails.
        val deviceId = findDeviceIdByAddr(request.serialNumber)
            ?: return fail(30000)

        // The context is read once here and shared by the launched jobs.
        val ctx = LocalWebModule.requireContext()

        // 更新设备名称
        if (request.name != null) {
            // Runs independently of the panel job, so a rename may finish before or after the
            // move.
            scope.launch {
                DeviceInfoUpdateHelper.updateDeviceName(ctx, deviceId, request.name)
            }
        }
        // 更新面板
        if (request.panel != null) {
            scope.launch {
                // Reporting follows the move inside the same coroutine, so it only sees changes
                // after the move has returned.
                val changes = DeviceInfoUpdateHelper.moveDeviceToPanel(deviceId, request.panel)
                DeviceInfoUpdateHelper.reportPanelChanges(changes)
            }
        }

        // Returned right after launching, so it only confirms that the device was found.
        return ok()
    }
}
