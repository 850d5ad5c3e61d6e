/*
 * Handles the panel temperature unit action: it reads an integer "unit" from the message data,
 * stores it as the "panelUnit" device parameter, passes the same value on for reporting, and
 * replies ok(). If the data object is missing, the handler throws a WsRequestException whose
 * result carries code 10002 and the exception message. If the unit is missing, it returns
 * fail(10002) and writes nothing.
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
import com.galrenex.localweb.web.util.intOrNull

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * WebSocket 温度单位处理器。
 */
class PanelTemperatureUnitHandler : BaseWsMessageHandler(SysActions.PANEL_TEMP_UNIT) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            // A null data object is turned into a RequestParamException here, so it goes through
            // the same catch as any parameter error raised while reading the object.
            context.dataObject()?.toPanelTemperatureUnitRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (ex: RequestParamException) {
            // The failure result has code 10002, a body holding only "message", and actionRsp as
            // its action.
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
        // A missing unit is rejected before any write, so neither storage nor reporting sees a
        // null.
        val unit = request.unit ?: return fail(10002)
        // The value is persisted as text (unit 1 becomes "1"), while the report map below keeps it
        // as an Int.
        DeviceInfoRepository.setDeviceInfoParam(
            "panelUnit",
            unit.toString()
        )
        PendingReportManager.onWSReportHandle(
            mapOf("panelUnit" to unit)
        )
        return ok()
    }
}

/**
 * Only the "unit" key is read, and any other keys in the object are ignored.
 */
private fun JsonObject.toPanelTemperatureUnitRequest(): PanelTemperatureUnitRequest {
    return PanelTemperatureUnitRequest(intOrNull("unit"))
}

private data class PanelTemperatureUnitRequest(
    val unit: Int?
)
