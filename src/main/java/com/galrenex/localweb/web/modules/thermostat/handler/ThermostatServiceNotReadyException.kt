/*
 * Thrown when the thermostat service provider returns no service.
 */
package com.galrenex.localweb.web.modules.thermostat.handler

internal class ThermostatServiceNotReadyException : IllegalStateException("Thermostat service not ready")
