/*
 * Starts five coroutines in the caller's scope that turn thermostat-related changes into messages
 * sent through one shared WsMessageManager, and returns their jobs.
 */
package com.galrenex.localweb.web.modules.thermostat.collection

import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.WsMessageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterIsInstance

/**
 * The returned jobs can be cancelled one by one or through the receiver scope.
 */
fun CoroutineScope.startThermostatCollections(
    service: IThermostatSystemService,
    manager: WsMessageManager
): List<Job> = listOf(
    startThermostatSessionAuthCollection(service, manager),
    startThermostatConfigCollection(service, manager),
    startThermostatStatusCollection(service, manager),
    startThermostatOfflineCollection(service, manager),
    startThermostatCurrentSystemCollection(manager)
)

private fun CoroutineScope.startThermostatCurrentSystemCollection(manager: WsMessageManager): Job = launch(Dispatchers.IO) {
    // distinctUntilChanged runs before drop, so for IDs A, A, B the startup A is dropped and only
    // B triggers a notify.
    SecureConfigManager.getStringFlow(ConfigConstants.CURRENT_THERMOSTAT_SYSTEM_ID)
        .distinctUntilChanged()
        // Skip the value present at startup; notify only on later changes.
        .drop(1)
        .collect {
            // The new ID is not passed on; the notify receives only manager.
            sendCurrentThermostatSystemNotify(manager)
        }
}

private fun CoroutineScope.startThermostatSessionAuthCollection(
    service: IThermostatSystemService,
    manager: WsMessageManager
): Job = launch(Dispatchers.IO) {
    // Events are collected one at a time, so a slow snapshot send delays the next; each call gets
    // that event's sessionId.
    SessionEventBus.events
        .filterIsInstance<SessionEventBus.SessionAuthenticated>()
        .collect { event ->
            sendThermostatSnapshot(service, manager, event.sessionId)
        }
}
