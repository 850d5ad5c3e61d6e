/*
 * Handles a websocket request that turns Zigbee device discovery on or off. The request data is
 * converted into a commission-state request, and a failed conversion is rethrown as a
 * WsRequestException holding a 10002 result with the exception message and actionRsp. An enable
 * value of true calls startDiscover and false calls stopDiscover, then ok() is returned.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.toSetCommissionStateRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.WsRequestException

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SetCommissionStateHandler(
    private val zigbeeService: IZigbeeService
) : BaseWsMessageHandler(ZigbeeActions.SET_COMMISSION_STATE) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            // A missing data object takes the elvis throw, so it produces the same failure result
            // as a bad field.
            context.dataObject()?.toSetCommissionStateRequest()
                ?: throw RequestParamException("\u7f3a\u5c11\u8bf7\u6c42\u6570\u636e")
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    10002,
                    buildJsonObject {
                        put("message", e.message)
                    },
                    actionRsp
                )
            )
        }

        Logger.d("ZigbeeModule", "setCommissionState enable=${request.enable}")
        if (request.enable) {
            zigbeeService.startDiscover()
        } else {
            zigbeeService.stopDiscover()
        }
        // Returned as soon as the start or stop call completes; nothing checks whether discovery
        // actually changed state.
        return ok()
    }
}
