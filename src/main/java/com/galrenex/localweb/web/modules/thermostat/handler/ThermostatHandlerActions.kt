/*
 * Sorts the thermostat action names into three lists. CONFIG covers system, room, preference and
 * schedule changes. CONTROL holds the five actions that ThermostatControlHandler dispatches on.
 * DISPLAY holds the single action handled by ThermostatCurrentSystemHandler.
 */
package com.galrenex.localweb.web.modules.thermostat.handler

import com.galrenex.localweb.web.modules.thermostat.ThermostatActions

internal object ThermostatHandlerActions {
    val CONFIG = listOf(
        ThermostatActions.CREATE_SYSTEM,
        ThermostatActions.UPDATE_SYSTEM,
        ThermostatActions.DELETE_SYSTEM,
        ThermostatActions.CREATE_ROOM,
        ThermostatActions.UPDATE_ROOM,
        ThermostatActions.DELETE_ROOM,
        ThermostatActions.UPDATE_PREFERENCE,
        ThermostatActions.DELETE_PREFERENCE,
        ThermostatActions.UPDATE_SCHEDULE,
        ThermostatActions.DELETE_SCHEDULE,
        ThermostatActions.IMPORT_SCHEDULES
    )
    val CONTROL = listOf(
        ThermostatActions.SET_ROOM_MODE,
        ThermostatActions.SET_MANUAL_TARGET,
        ThermostatActions.START_BOOST,
        ThermostatActions.CANCEL_BOOST,
        ThermostatActions.CANCEL_RETRY
    )
    val DISPLAY = listOf(ThermostatActions.SET_CURRENT_SYSTEM)
}
