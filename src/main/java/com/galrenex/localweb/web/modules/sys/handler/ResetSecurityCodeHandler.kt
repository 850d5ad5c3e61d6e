/*
 * Handles the reset security code action. It parses the message data with the shared
 * toSecurityCodeRequest helper and uses only its resetSecurityCode field. That value is saved
 * under the "resetSecurityCode" device parameter and then passed on for reporting. If the data
 * object is missing, the handler throws a WsRequestException with code 10002 and the message. If
 * the field is missing, it returns fail(10002) without writing.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * WebSocket 重置安全码处理器。
 */
class ResetSecurityCodeHandler : BaseWsMessageHandler(SysActions.RESET_SECURITY_CODE) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            // A null data object becomes a RequestParamException, so it is caught together with
            // parameter errors from parsing.
            context.dataObject()?.toSecurityCodeRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (ex: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    10002,
                    buildJsonObject {
                        put(
                            "message",
                            ex.message
                        )
                    },
                    actionRsp
                )
            )
        }
        // Null is rejected before storage, so the repository and the report never receive a
        // missing code.
        val resetSecurityCode = request.resetSecurityCode
            ?: return fail(10002)

        DeviceInfoRepository.setDeviceInfoParam(
            "resetSecurityCode",
            resetSecurityCode
        )
        // The report carries the same string that was just stored.
        PendingReportManager.onWSReportHandle(
            mapOf("resetSecurityCode" to resetSecurityCode)
        )
        return ok()
    }
}
