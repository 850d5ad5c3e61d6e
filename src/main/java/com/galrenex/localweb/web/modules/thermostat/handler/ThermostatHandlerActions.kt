package com.galrenex.localweb.web.modules.thermostat.handler

internal object ThermostatHandlerActions {
    /**
     * Groups of action names, one group per handler family; each name must match a when branch in
     * its handler.
     */
    val CONFIG = listOf(
        "thermostat.createSystem",
        "thermostat.updateSystem",
        "thermostat.deleteSystem",
        "thermostat.createRoom",
        "thermostat.updateRoom",
        "thermostat.deleteRoom",
        "thermostat.updatePreference",
        "thermostat.deletePreference",
        "thermostat.updateSchedule",
        "thermostat.deleteSchedule",
        "thermostat.importSchedules"
    )
    val CONTROL = listOf(
        "thermostat.setRoomMode",
        "thermostat.setManualTargetTemperature",
        "thermostat.startBoost",
        "thermostat.cancelBoost",
        "thermostat.cancelRoomRetry"
    )
    /**
     * Handled by ThermostatCurrentSystemHandler, which fixes this action in its constructor.
     */
    val DISPLAY = listOf("thermostat.setCurrentSystem")
}
