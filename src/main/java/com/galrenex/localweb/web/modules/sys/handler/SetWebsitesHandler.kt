/*
 * Handles the set-websites action. It parses the websites list from the request, saves it as JSON
 * in device info and reports it, then makes sure webScreen is among the showable panels. A parse
 * error or a missing data object ends as a 10002 result carrying the exception message. A null
 * list returns fail(10002) before anything is stored.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import com.google.gson.Gson
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * `sys.setWebsites` - set websites.
 */
class SetWebsitesHandler : BaseWsMessageHandler(SysActions.SET_WEBSITES) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            // A missing data object is turned into a RequestParamException here, so it shares the
            // catch below with errors thrown while parsing.
            context.dataObject()?.toSetWebsitesRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (exception: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", exception.message) }, actionRsp)
            )
        }
        val webSites = request.websites ?: return fail(10002)

        DeviceInfoRepository.setDeviceInfoParam("websites", Gson().toJson(webSites))
        PendingReportManager.onWSReportHandle(mapOf("websites" to webSites))

        if (!PannelsRepository.getShowablePannels().toMutableList().contains("webScreen")) {
            // This block runs only when webScreen is absent, so repeated calls do not add it
            // twice. The returned list is reported first and then passed to setShowablePannels.
            var showablePannels = PannelsRepository.addShowablePannel("webScreen")
            PendingReportManager.onWSReportHandle(
                mapOf(
                    "showablePannels" to showablePannels
                )
            )
            PannelsRepository.setShowablePannels(showablePannels)
        }

        return ok()
    }

}
