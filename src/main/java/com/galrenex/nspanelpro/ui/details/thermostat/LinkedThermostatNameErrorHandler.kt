package com.galrenex.nspanelpro.ui.details.thermostat

import kotlinx.coroutines.flow.FlowCollector

// Falls back to no thermostat name when the upstream flow fails.
internal suspend fun FlowCollector<String?>.handleLinkedThermostatNameError(error: Throwable) =
    emit(null)
