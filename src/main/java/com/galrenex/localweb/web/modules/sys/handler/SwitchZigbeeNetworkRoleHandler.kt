/*
 * Handles the Zigbee network role switch. It parses zigbeeNetworkRole from the request data,
 * passes it to the Zigbee service and turns the service's answer into ok() or fail(20012). A parse
 * error or a missing data object ends as a 10002 result carrying the exception message.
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
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * `sys.switchZigbeeNetworkRole` - switch zigbee network role.
 */
class SwitchZigbeeNetworkRoleHandler : BaseWsMessageHandler(SysActions.SWITCH_ZIGBEE_NETWORK_ROLE) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()?.toSwitchZigbeeNetworkRoleRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (exception: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", exception.message) }, actionRsp)
            )
        }
        val role = request.zigbeeNetworkRole ?: return fail(10002)

        // zigbeeService may be null, and then success is null. A null result falls through to
        // fail(20012) the same way false does, so only an explicit true counts as success.
        val success = ServiceManager.zigbeeService?.handleSwitchZigbeeNetworkRole(role)
        if (success == true) {
            return ok()
        } else {
            return fail(20012)
        }

    }

}
