/*
 * Asks the Zigbee service to unpair the gateway and returns ok() only when there is a response and
 * its error field is 0. A null response or any other error value is logged and returns
 * fail(20011), and the request data is never read.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions

/**
 * Zigbee 模块 — 解绑/删除中继器网关
 *
 * 动作：`zigbee.unpairRepeaterGateway`
 *
 * error=0 返回 ok；否则返回 fail(20011)
 */
class UnpairRepeaterGatewayHandler(
    private val zigbeeService: IZigbeeService,
) : BaseWsMessageHandler(ZigbeeActions.UNPAIR_REPEATER_GATEWAY) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        Logger.d(TAG, "unpairRepeaterGateway")

        val response = zigbeeService.unPairGateway()

        if (response?.error != 0) {
            Logger.e(TAG, "unpairRepeaterGateway failed error=${response?.error}")
            return fail(20011)
        }
        return ok()
    }

    private companion object {
        const val TAG = "ZigbeeModule"
    }
}
