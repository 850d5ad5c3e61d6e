/*
 * Chooses the error code by checking the exception type first and then substrings of its message,
 * in order, so the first matching rule wins. When the message is null, every message check fails.
 */
@file:JvmName("ThermostatHandlerKt")

package com.galrenex.localweb.web.modules.thermostat.handler

import com.galrenex.common.service_manager.ThermostatTrvBoostOperationException
import com.galrenex.localweb.web.modules.thermostat.ThermostatErrorCode
import java.util.NoSuchElementException

// Maps a failed thermostat request to the error code sent back to the client.
fun mapThermostatError(
    requestAction: String,
    error: Exception
): Int {
    return when {
        error is ThermostatServiceNotReadyException -> ThermostatErrorCode.SERVICE_NOT_READY
        error is ThermostatTrvBoostOperationException -> ThermostatErrorCode.TRV_BOOST_OPERATION_FAILED
        error is NoSuchElementException -> ThermostatErrorCode.OBJECT_NOT_FOUND
        error.message?.contains("Schedule conflict") == true -> ThermostatErrorCode.SCHEDULE_INVALID
        // This rule comes before the plain occupied rule. "TRV occupied" gives
        // TRV_SOURCE_OCCUPIED, while "Device occupied" falls through to DEVICE_OCCUPIED.
        error.message?.contains("TRV", ignoreCase = true) == true && error.message?.contains("occupied", ignoreCase = true) == true -> ThermostatErrorCode.TRV_SOURCE_OCCUPIED
        error.message?.contains("Device unavailable") == true -> ThermostatErrorCode.DEVICE_UNAVAILABLE
        error.message?.contains("occupied") == true -> ThermostatErrorCode.DEVICE_OCCUPIED
        // This check ignores case, so any message containing "name" stops here, before the limit
        // and Boost checks.
        error.message?.contains("name", ignoreCase = true) == true -> ThermostatErrorCode.NAME_INVALID
        error.message?.contains("limit", ignoreCase = true) == true -> ThermostatErrorCode.LIMIT_EXCEEDED
        error.message?.contains("Boost is active", ignoreCase = true) == true -> ThermostatErrorCode.BOOST_ACTIVE
        // Failed schedule imports that match no rule above count as schedule errors. Every other
        // unmatched failure ends as INVALID_PARAM.
        requestAction.endsWith("importSchedules") -> ThermostatErrorCode.SCHEDULE_INVALID
        else -> ThermostatErrorCode.INVALID_PARAM
    }
}
