/*
 * Handles the set-security-code action: parses the data object, accepts only a non-null
 * four-character code, saves it as the "securityCode" device info parameter, then reports the same
 * key and value through PendingReportManager.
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
 * 设置安全码
 */
class SetSecurityCodeHandler : BaseWsMessageHandler(SysActions.SET_SECURITY_CODE) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {

        val action = actionRsp

        val request =
            try {
                // A missing data object or any RequestParamException raised here turns into a
                // WsRequestException with code 10002.
                context.dataObject()?.toSecurityCodeRequest()
                    ?: throw RequestParamException("缺少请求数据")
            } catch (e: RequestParamException) {
                throw WsRequestException(
                    WsHandleResult(10002, buildJsonObject { put("message", e.message) }, action)
                )
            }

        if (request.securityCode == null) {
            return fail(10002)
        }

        // Only length is checked: "1234" passes, while "123" or "12345" fail with 10002.
        if (request.securityCode.length != 4) {
            return fail(10002)
        }

        DeviceInfoRepository.setDeviceInfoParam(
            "securityCode",
            request.securityCode
        )

        // Reported after the local save, under the same "securityCode" key used in storage.
        PendingReportManager.onWSReportHandle(
            mapOf(
                "securityCode" to request.securityCode
            )
        )

        return ok()
    }
}
