/*
 * Records which device is the humiture source. The parsed deviceid is saved under
 * humitureSourceDeviceid in DeviceInfoRepository and then reported through PendingReportManager,
 * using the same parse-and-reject steps as the guest mode handler.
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

class HumitureSourceHandler : BaseWsMessageHandler(SysActions.HUMITURE_SOURCE) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()
                ?.toHumitureSourceRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject {
                put("message", e.message)
            }, actionRsp))
        }

        // A parsed request with no deviceid gets fail(10002) with no message, while a parse
        // failure does include one. Nothing is stored or reported in either case.
        if (request.deviceid == null) {
            return fail(10002)
        }
        // After the null check deviceid is non-null and is passed on unchanged. The store and the
        // report use the same key, so the saved value and the reported value match.
        DeviceInfoRepository.setDeviceInfoParam("humitureSourceDeviceid", request.deviceid)
        PendingReportManager.onWSReportHandle(mapOf("humitureSourceDeviceid" to request.deviceid))
        return ok()
    }
}
