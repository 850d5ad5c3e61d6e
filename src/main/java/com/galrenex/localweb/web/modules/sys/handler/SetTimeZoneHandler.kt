/*
 * Applies a time zone sent over the WebSocket. The extension at the end of the file turns the data
 * object into a SetTimeZoneRequest. A missing object or a parse error gives error 10002 with a
 * message, a null timeZone gives a plain fail(10002), and otherwise TimeZoneUtil applies the zone.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.utils.TimeZoneUtil
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.stringOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SetTimeZoneHandler : BaseWsMessageHandler(SysActions.SET_TIME_ZONE) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()?.toSetTimeZoneRequest() ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    error = 10002,
                    data = buildJsonObject { put("message", e.message) },
                    action = actionRsp,
                ),
            )
        }

        // A null timeZone gets the same code but without the message payload built in the catch
        // above.
        if (request.timeZone == null) {
            return fail(10002)
        }

        // The null check above lets timeZone be passed here as a non-null String.
        TimeZoneUtil.setSystemTimeZoneAndLocalTimeZoneInfo(request.timeZone)
        return ok()
    }
}

/**
 * Only the timeZone key is read, and all other keys in the object are ignored.
 */
fun JsonObject.toSetTimeZoneRequest(): SetTimeZoneRequest =
    SetTimeZoneRequest(stringOrNull("timeZone"))
