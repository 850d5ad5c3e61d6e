/*
 * Holds one thermostat room's runtime state, from device reachability and temperatures to boost
 * and retry data, and decides from the room type whether the room counts as heating.
 */
package com.galrenex.common.model

data class ThermostatRoomRuntimeStatus(
    val roomId: String,
    val status: RoomStatus,
    val tempSourceOnline: Boolean,
    val tempSourceDeviceId: String,
    val execDeviceOnline: Boolean,
    val execDeviceId: String?,
    val temperatureUnit: TemperatureUnit?,
    val currentTemp: Float?,
    val targetTemp: Float?,
    val lastTempUpdateTime: Long?,
    val humidity: Float?,
    val supportHumidity: Boolean,
    val mode: ControlMode,
    val isOn: Boolean,
    val isBoostMode: Boolean,
    val boostEndTime: Long?,
    val trvFault: FaultState?,
    val trvWorkState: WorkState?,
    val isRetrying: Boolean,
    val retryCount: Int,
    val nextRetryTime: Long?,
    val retryDeviceId: String?,
    val retryOutlet: Int?
)

fun ThermostatRoomRuntimeStatus.isHeating(
    roomType: ThermostatRoomType,
    systemActuatorOn: Boolean?
): Boolean {
    return when (roomType) {
        // Heating only when the valve itself reports HEATING; a null work state counts as not
        // heating.
        ThermostatRoomType.TRV -> trvWorkState == WorkState.HEATING
        ThermostatRoomType.SensorSwitch -> isOn
        // Uses the caller's system actuator flag instead of room fields, and null counts as not
        // heating.
        ThermostatRoomType.SensorVirtualSwitch -> systemActuatorOn == true
    }
}
