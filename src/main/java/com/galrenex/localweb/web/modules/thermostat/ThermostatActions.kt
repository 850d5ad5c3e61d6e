/*
 * Fixed action strings for the thermostat Ws module, each prefixed with "thermostat." to match the
 * module name passed to BaseWsModule. They cover configuration of systems, rooms, schedules and
 * preferences, direct room control, and a closing block of names ending in Notify.
 */
package com.galrenex.localweb.web.modules.thermostat

object ThermostatActions {
    const val CREATE_SYSTEM = "thermostat.createSystem"
    const val UPDATE_SYSTEM = "thermostat.updateSystem"
    const val CREATE_ROOM = "thermostat.createRoom"
    const val UPDATE_ROOM = "thermostat.updateRoom"
    const val DELETE_SCHEDULE = "thermostat.deleteSchedule"
    const val UPDATE_SCHEDULE = "thermostat.updateSchedule"
    const val UPDATE_PREFERENCE = "thermostat.updatePreference"
    const val DELETE_PREFERENCE = "thermostat.deletePreference"
    const val IMPORT_SCHEDULES = "thermostat.importSchedules"
    const val SET_CURRENT_SYSTEM = "thermostat.setCurrentSystem"
    const val DELETE_SYSTEM = "thermostat.deleteSystem"
    const val DELETE_ROOM = "thermostat.deleteRoom"
    /**
     * Kotlin code refers to this as CANCEL_RETRY, but the string it carries is
     * thermostat.cancelRoomRetry, so anything matching on the value must use that longer form.
     */
    const val CANCEL_RETRY = "thermostat.cancelRoomRetry"

    const val SET_MANUAL_TARGET = "thermostat.setManualTargetTemperature"

    /**
     * Starting and cancelling a boost are two separate actions, not one toggle.
     */
    const val START_BOOST = "thermostat.startBoost"
    const val CANCEL_BOOST = "thermostat.cancelBoost"

    const val SET_ROOM_MODE = "thermostat.setRoomMode"

    /**
     * From here to the end every value ends in Notify, so these can be told apart from the request
     * actions above by suffix alone.
     */
    const val ROOM_STATUS_NOTIFY = "thermostat.roomStatusNotify"
    const val SYSTEM_STATUS_NOTIFY = "thermostat.systemStatusNotify"
    const val ROOMS_STATUS_NOTIFY = "thermostat.roomsStatusNotify"
    const val ROOM_CONFIG_NOTIFY = "thermostat.roomConfigNotify"
    const val SYSTEM_CONFIG_NOTIFY = "thermostat.systemConfigNotify"
    const val SYSTEMS_STATUS_NOTIFY = "thermostat.systemsStatusNotify"
    const val SYSTEMS_CONFIG_NOTIFY = "thermostat.systemsConfigNotify"
    const val ROOMS_CONFIG_NOTIFY = "thermostat.roomsConfigNotify"
    const val CURRENT_SYSTEM_NOTIFY = "thermostat.currentSystemNotify"
    const val SUPPORT_TEMP_UIIDS_NOTIFY = "thermostat.supportTempUiidsNotify"
    const val SUPPORT_TRV_UIIDS_NOTIFY = "thermostat.supportTRVUiidsNotify"
    const val SUPPORT_EXEC_UIIDS_NOTIFY = "thermostat.supportExecUiidsNotify"
    const val DEVICES_OFFLINE_NOTIFY = "thermostat.devicesOfflineNotify"
}
