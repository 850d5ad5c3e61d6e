@file:JvmName("ThermostatHandlerKt")

package com.galrenex.localweb.web.modules.thermostat.handler

import com.galrenex.common.service_manager.ThermostatTrvBoostOperationException
import java.util.NoSuchElementException

// Maps a failed thermostat request to the error code sent back to the client.
fun mapThermostatError(
    requestAction: String,
    error: Exception
): Int {
    // Order matters: the first match wins, so a message holding both "TRV" and "occupied" gets
    // 100005, never 100004.
    return when {
        error is ThermostatServiceNotReadyException -> 100000
        error is ThermostatTrvBoostOperationException -> 100011
        error is NoSuchElementException -> 100001
        // Message checks are substring matches; a null message skips them all.
        error.message?.contains("Schedule conflict") == true -> 100008
        error.message?.contains("TRV", ignoreCase = true) == true && error.message?.contains("occupied", ignoreCase = true) == true -> 100005
        error.message?.contains("Device unavailable") == true -> 100003
        error.message?.contains("occupied") == true -> 100004
        error.message?.contains("name", ignoreCase = true) == true -> 100006
        error.message?.contains("limit", ignoreCase = true) == true -> 100007
        error.message?.contains("Boost is active", ignoreCase = true) == true -> 100010
        // Import requests whose failure matched nothing above are reported as a schedule conflict.
        requestAction.endsWith("importSchedules") -> 100008
        else -> 100002
    }
}
