/*
 * Parses a channel-switch request and asks the Zigbee service to move to the requested channel.
 * Missing or unparsable data is thrown as a WsRequestException carrying code 10002 and the parse
 * message. A null or nonzero-error service result returns fail(20014), and otherwise ok().
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.toChannelSwitchRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ChannelSwitchHandler(
    private val zigbeeService: IZigbeeService
) : BaseWsMessageHandler(ZigbeeActions.CHANNEL_SWITCH) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val req = try {
            context.dataObject()?.toChannelSwitchRequest()
                ?: throw (RequestParamException("缺少请求数据"))
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    10002,
                    buildJsonObject { put("message", e.message) },
                    actionRsp
                )
            )
        }
        Logger.d("ZigbeeModule", "channelSwitch channel=${req.channel}")
        // The channel is passed on exactly as parsed; this handler does not range-check it.
        val result = zigbeeService.updateZigbeeChannel(req.channel)
        if (result == null || result.error != 0) {
            Logger.e("ZigbeeModule", "updateZigbeeChannel failed error=${result?.error}")
            return fail(20014)
        }
        return ok()
    }
}
