/*
 * Handles the delete-devices websocket action. It parses the request data into a delete request
 * and logs the serial numbers. It then starts the deletion in the injected scope and replies at
 * once. If parsing fails, nothing is launched and the caller gets a WsRequestException. The reply
 * never reflects whether the deletion succeeded.
 */
package com.galrenex.localweb.web.modules.remote.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceDeleteHelper
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.remote.RemoteActions
import com.galrenex.localweb.web.modules.remote.protocol.toDelDevicesRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * remote.delDevices — 删除设备
 */
class DelDevicesHandler(
    private val scope: CoroutineScope
) : BaseWsMessageHandler(RemoteActions.DEL_DEVICES) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Captured before the try so the catch block can tag the error result with this action.
        val action = this.actionRsp
        val request = try {
            // An absent data object and a conversion that yields null both reach the same
            // RequestParamException through the elvis, so the catch below turns both into one
            // error shape.
            context.dataObject()?.toDelDevicesRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            // Wraps the parse error as a code 10002 result whose JSON carries the exception
            // message.
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", e.message) }, action)
            )
        }

        Logger.d("RemoteModule", "delete serialNumbers=${request.serialNumbers}")

        // 删除在后台进行，立即应答
        val ctx = LocalWebModule.requireContext()
        // The coroutine outlives this call, and any failure inside it stays in the scope rather
        // than reaching this reply.
        scope.launch {
            BleRemoteDeviceDeleteHelper.deleteBleRemoteDevicesViaApi(request.serialNumbers, ctx)
        }

        // Sent as soon as the job is launched, before any deletion has run.
        return ok()
    }
}
