/*
 * Base class for the thermostat WebSocket handlers. Subclasses do their work through
 * handleRequest, which passes the request's data object to the operation. Any Exception is turned
 * into a WsHandleResult whose code comes from mapThermostatError and whose response action is the
 * request action plus "Rsp".
 */
package com.galrenex.localweb.web.modules.thermostat.handler

import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal abstract class ThermostatHandler(
    private val requestAction: String,
    private val serviceProvider: () -> IThermostatSystemService?
) : BaseWsMessageHandler(requestAction) {
    protected val changeSource: ThermostatChangeSource = ThermostatChangeSource.LOCAL_WEB

    /**
     * The service is looked up on every access, so one that becomes available later is picked up.
     * While the provider returns null, access throws and the request is answered with
     * SERVICE_NOT_READY.
     */
    protected val service: IThermostatSystemService
        get() = serviceProvider() ?: throw ThermostatServiceNotReadyException()

    protected suspend fun handleRequest(
        context: WsMessageContext,
        operation: suspend (JsonObject) -> WsHandleResult
    ): WsHandleResult {
        return try {
            operation(context.dataObject() ?: throw IllegalArgumentException("Missing data"))
        } catch (error: Exception) {
            WsHandleResult(
                mapThermostatError(requestAction, error),
                buildJsonObject { put("message", error.message ?: "温控操作失败") },
                requestAction + "Rsp"
            )
        }
    }

}
