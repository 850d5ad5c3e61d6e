package com.galrenex.nspanelpro.ui.details.thermostat

import kotlinx.coroutines.flow.FlowCollector

// Falls back to an empty link-control state when the upstream flow fails.
internal suspend fun FlowCollector<Pair<String?, Int?>>.handleLinkControlError(error: Throwable) =
    emit(Pair(null, null))
