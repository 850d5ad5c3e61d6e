/*
 * Switches which thermostat system is current. It first checks through the service that the given
 * systemId has a non-empty config snapshot, and only then stores the id in secure config. An
 * unknown id throws NoSuchElementException before anything is written, so the stored id stays
 * unchanged and the client gets OBJECT_NOT_FOUND.
 */
package com.galrenex.localweb.web.modules.thermostat.handler

import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.thermostat.ThermostatActions
import com.galrenex.localweb.web.modules.thermostat.protocol.requiredString
import java.util.NoSuchElementException

internal class ThermostatCurrentSystemHandler(
    serviceProvider: () -> IThermostatSystemService?
) : ThermostatHandler(ThermostatActions.SET_CURRENT_SYSTEM, serviceProvider) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult = handleRequest(context) { data ->
        val systemId = data.requiredString("systemId")
        val systemConfig = service.getConfigSnapshot(systemId)
        if (systemConfig.isEmpty()) throw NoSuchElementException("System not found")
        SecureConfigManager.putString(ConfigConstants.CURRENT_THERMOSTAT_SYSTEM_ID, systemId)
        ok()
    }
}
