/*
 * Starts or stops repeater pairing on the Zigbee service, depending on the request's enable flag.
 * The service response is mapped to ok() or fail(20010), and a parsing failure is thrown as error
 * 10002.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.toSetRepeaterPairStateRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Zigbee 模块 — 开启/关闭 Zigbee 中继器配对
 *
 * 动作：`zigbee.setRepeaterPairState`
 *
 * 调用 startRepeaterPair/stopRepeaterPair，响应缺失或 error 非 0 时返回 fail(20010)。
 */
class SetRepeaterPairStateHandler(
    private val zigbeeService: IZigbeeService,
) : BaseWsMessageHandler(ZigbeeActions.SET_REPEATER_PAIR_STATE) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Missing data is turned into a RequestParamException so that it takes the same 10002
        // reply path as conversion errors.
        val req = try {
            context.dataObject()?.toSetRepeaterPairStateRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject { put("message", e.message) }, actionRsp))
        }

        Logger.d(TAG, "setRepeaterPairState enable=${req.enable}")

        val response = if (req.enable) {
            zigbeeService.startRepeaterPair()
        } else {
            zigbeeService.stopRepeaterPair()
        }

        // A null response compares as null != 0, so a missing response fails just like a nonzero
        // error: for example, both error=3 and no response at all return fail(20010).
        if (response?.error != 0) {
            Logger.e(TAG, "setRepeaterPairState failed error=${response?.error}")
            return fail(20010)
        }
        return ok()
    }

    private companion object {
        const val TAG = "ZigbeeModule"
    }
}
