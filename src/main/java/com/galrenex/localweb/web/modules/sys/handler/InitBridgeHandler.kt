/*
 * Performs first-time bridge setup without authentication. The parsed request supplies an initial
 * password, which goes to SysAuthService, and a time zone, which is applied through TimeZoneUtil.
 * The service is injected through the constructor, as in LoginHandler.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.utils.TimeZoneUtil
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toInitBridgeRequest
import com.galrenex.localweb.web.modules.sys.service.SysAuthService
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class InitBridgeHandler(
    private val authService: SysAuthService
) : BaseWsMessageHandler(SysActions.INIT_BRIDGE) {
    override val requireAuth: Boolean get() = false

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()
                ?.toInitBridgeRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject {
                put("message", e.message)
            }, actionRsp))
        }
        // The password is set before the time zone. If setInitialPassword throws, the time zone
        // stays unchanged and the client gets no ok reply.
        authService.setInitialPassword(request.password)
        // timeZone is passed as received, with no check here, so any validation happens inside
        // TimeZoneUtil.
        TimeZoneUtil.setSystemTimeZoneAndLocalTimeZoneInfo(request.timeZone)
        return ok()
    }
}
