/*
 * Switches turbo mode by passing the request flag to the Zigbee service's transmit power call.
 * Parsing follows the other sys handlers: a parse failure and a null flag both give error 10002.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.requireBoolean
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SetTurboModeHandler : BaseWsMessageHandler(SysActions.SET_TURBO_MODE) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()?.toSetTurboModeRequest() ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    error = 10002,
                    data = buildJsonObject { put("message", e.message) },
                    action = actionRsp,
                ),
            )
        }

        if (request.turboMode == null) {
            return fail(10002)
        }

        // When zigbeeService is null, nothing is sent, yet the handler still replies ok().
        ServiceManager.zigbeeService?.sendTransmitPower(request.turboMode)

        return ok()
    }
}

/**
 * The flag is read from the enable key, not from a key named turboMode.
 */
fun JsonObject.toSetTurboModeRequest(): SetTurboModeRequest =
    SetTurboModeRequest(requireBoolean("enable"))
