/*
 * Carries out room control requests. One instance serves one action, chosen when it is built. It
 * reads systemId and roomId from the request data and then calls the service method for that
 * action. Every call passes LOCAL_WEB as the change source. A missing or bad field throws inside
 * handleRequest, which turns the exception into an error response, so ok() is reached only after
 * the service call returns.
 */
package com.galrenex.localweb.web.modules.thermostat.handler

import com.galrenex.common.model.ControlMode
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.thermostat.ThermostatActions
import com.galrenex.localweb.web.modules.thermostat.protocol.optionalNumber
import com.galrenex.localweb.web.modules.thermostat.protocol.requiredLong
import com.galrenex.localweb.web.modules.thermostat.protocol.requiredNumber
import com.galrenex.localweb.web.modules.thermostat.protocol.requiredString

internal class ThermostatControlHandler(
    requestAction: String,
    serviceProvider: () -> IThermostatSystemService?
) : ThermostatHandler(requestAction, serviceProvider) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult = handleRequest(context) { data ->
        val systemId = data.requiredString("systemId")
        val roomId = data.requiredString("roomId")
        // Any action not listed below throws here, and the client receives an error response.
        when (action) {
            ThermostatActions.SET_ROOM_MODE -> {
                // An unknown mode string makes fromValue return null. That null becomes an
                // exception with the message "Invalid mode", which maps to INVALID_PARAM.
                val mode = ControlMode.fromValue(data.requiredString("mode"))
                    ?: throw IllegalArgumentException("Invalid mode")
                service.setRoomMode(systemId, roomId, mode, changeSource)
            }
            ThermostatActions.SET_MANUAL_TARGET -> service.setManualTargetTemperature(systemId, roomId, data.requiredNumber("targetTemp"), changeSource)
            // The boost target temperature is optional, but the duration is required.
            ThermostatActions.START_BOOST -> service.startBoost(systemId, roomId, data.optionalNumber("targetTempC"), data.requiredLong("durationSeconds"), changeSource)
            ThermostatActions.CANCEL_BOOST -> service.cancelBoost(systemId, roomId, changeSource)
            ThermostatActions.CANCEL_RETRY -> service.cancelRoomRetry(systemId, roomId, changeSource)
            else -> error("Unsupported thermostat control action: $action")
        }
        ok()
    }
}
