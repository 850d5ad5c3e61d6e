/*
 * Serves a thermostat list. The request validator runs first and can end the call early. Otherwise
 * each temperature control from the repository becomes a Thermostat whose manual template is the
 * setpoint, tagged "c". Any exception becomes a params-error response.
 */
package com.galrenex.openserver.routes.openapi.thermostat

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.ThermostatRepository
import com.galrenex.openserver.RequestValidator
import com.galrenex.openserver.StatusResponse
import com.galrenex.openserver.utils.OpenApiResponseUtil
import com.google.gson.Gson
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall

private const val TAG = "GetThermostats"
suspend fun getThermostats(context: Context, call: RoutingCall) {
    try {
        // A non-null validator result is wrapped and sent back, and the handler returns without
        // reading the repository.
        RequestValidator.assertUniversalRequest(call)?.let {
            call.respond(OpenApiResponseUtil.createSuccessResponse(it))
            return
        }

        val tempControls = ThermostatRepository.getInstance(context).getTempControls()
        Logger.d(TAG, "Thermostat data: ${tempControls}")
        // The list goes into the map as a JSON string made by Gson, not as a nested object.
        val thermostats = tempControls.map {
            Thermostat(it.id, it.name, TargetSetpoint(it.manualTemplate, "c"))
        }
        call.respond(
            OpenApiResponseUtil.createSuccessResponse(
                OpenApiResponseUtil.success(mapOf("thermostats" to Gson().toJson(thermostats)))
            )
        )
    } catch (e: Exception) {
        // This catch also covers failures in the repository and in responding.
        Logger.d(TAG, "getThermostats failed: $e")
        call.respond(
            OpenApiResponseUtil.createSuccessResponse(
                OpenApiResponseUtil.paramsError()
            )
        )
    }
}
