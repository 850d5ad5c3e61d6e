/*
 * Saves the outlet names sent over the WebSocket and schedules their report. doHandle parses the
 * request and stores the names as Gson JSON under the device ID. It then passes them to
 * PendingReportManager and marks tags pending. Only when a user is logged in does it launch a
 * flush, and it replies without waiting for that flush.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toSetSwitchesOutletNameRequest
import com.galrenex.localweb.web.report.TagsReportManager
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SetSwitchesOutletNameHandler(
    private val scope: CoroutineScope,
) : BaseWsMessageHandler(SysActions.SET_SWITCHES_OUTLET_NAME) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            // A missing data object and a RequestParamException from parsing both lead to the same
            // error reply; any other exception is not caught here.
            context.dataObject()?.toSetSwitchesOutletNameRequest() ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            // The thrown exception carries a complete result with error 10002 and the parser's
            // message, so the client sees why parsing failed.
            throw WsRequestException(
                WsHandleResult(
                    error = 10002,
                    data = buildJsonObject { put("message", e.message) },
                    action = actionRsp,
                ),
            )
        }

        val deviceId = StaticDataManager.getDeviceID()
        // The names are kept as one JSON string, so setChannelName receives text rather than the
        // typed value.
        val channelNames = Gson().toJson(request.switchesOutletName)
        ChannelNameRepository.getInstance(LocalWebModule.requireContext()).setChannelName(deviceId, channelNames)
        PendingReportManager.onWSReportHandle(mapOf("switchesOutletName" to request.switchesOutletName))

        // Marking comes first, so the tags stay pending even when no flush is launched below.
        TagsReportManager.markPending()
        if (UserRepository.getInstance(LocalWebModule.requireContext()).isLoggedIn()) {
            // The flush runs on the injected scope, and the ok() reply below does not wait for it.
            scope.launch {
                TagsReportManager.flush()
            }
        }

        return ok()
    }
}
