/*
 * Stores a new disarmed security code sent over the websocket and queues it for reporting. A parse
 * error in the request becomes a 10002 response that carries the exception message. A request with
 * no code also gets 10002. On success, the value is written to the device info repository and then
 * passed to the pending report manager under the same key.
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

class DisarmedSecurityCodeHandler : BaseWsMessageHandler(SysActions.DISARMED_SECURITY_CODE) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        //设置disarmedSecurityCode
        val request = try {
            // A message with no data object is turned into a RequestParamException, so it takes
            // the same error path as a malformed request.
            context.dataObject()?.toSecurityCodeRequest() ?: throw RequestParamException("缺少请求数据")
        } catch (exp: RequestParamException) {
            // The error goes out as a thrown WsRequestException holding code 10002, with the parse
            // message under "message".
            throw  WsRequestException(WsHandleResult(10002, buildJsonObject { put("message", exp.message) }, actionRsp))
        }
        val disarmedSecurityCode = request.disarmedSecurityCode
        if (disarmedSecurityCode == null) {
            return fail(10002)
        } else {
            DeviceInfoRepository.setDeviceInfoParam("disarmedSecurityCode",disarmedSecurityCode)
            //数据上报
            val newParams = mapOf("disarmedSecurityCode" to disarmedSecurityCode)
            PendingReportManager.onWSReportHandle(newParams)
            return ok()
        }
    }
}
