/*
 * Handles the set-NSP-name action: parses the data object into a SetNameRequest, rejects a null
 * name with 10002, saves the name through DeviceInfoRepository, then sends it in an
 * UpdateNSPInfoRequest via HttpClient and only logs the reply.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.api.UpdateNSPInfoRequest
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.localweb.LocalWebModule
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
 * 设置设备名称
 */
class SetNameHandler : BaseWsMessageHandler(SysActions.SET_NSP_NAME) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {

        val action = actionRsp

        // A missing data object and any RequestParamException raised in this block both become a
        // WsRequestException carrying code 10002 and the exception message.
        val request =
            try {
                context.dataObject()?.toSetNameRequest()
                    ?: throw RequestParamException("缺少请求数据")
            } catch (e: RequestParamException) {
                throw WsRequestException(
                    WsHandleResult(10002, buildJsonObject { put("message", e.message) }, action)
                )
            }

        // After this check request.name is smart-cast to String for the two calls below.
        if (request.name == null){
            return fail(10002)
        }

        //发送http API请求
        val api = UpdateNSPInfoRequest(
            context = LocalWebModule.requireContext(),
            name = request.name,
        )
        DeviceInfoRepository.setDeviceName(LocalWebModule.requireContext(), request.name)
        val result = HttpClient.getInstance().execute(api)
        val response = result.getOrNull()
        Logger.i("LocalWebModule", "SetNameHandler 响应, response: $response")

        // Returned whatever the HTTP call produced; the name saved above stays either way.
        return ok()
    }
}
