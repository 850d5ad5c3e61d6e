/*
 * Adapts the service's thermostat-candidate lookup into a suspend function value that maps a JSON
 * object to a result map.
 */
package com.galrenex.thermostatsystem.service

import org.json.JSONObject

internal class ThermostatSystemLocalServiceAppProtocolCandidates(
    private val service: ThermostatSystemLocalService,
) : suspend (JSONObject) -> Map<String, Any?> {
    override suspend fun invoke(json: JSONObject): Map<String, Any?> = service.getThermostatCandidates(json)
}
