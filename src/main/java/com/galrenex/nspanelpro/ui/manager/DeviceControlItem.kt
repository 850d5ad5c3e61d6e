/*
 * Wraps a DeviceControl as a ControlItem, reading id and name from it on each access, fixing the
 * type to DEVICE_CONTROL and storing its uiid in a map payload.
 */
package com.galrenex.nspanelpro.ui.manager

data class DeviceControlItem(
    val deviceControl: DeviceControl,
    override val timestamp: Long = System.currentTimeMillis()
) : ControlItem {
    override val id: String
        get() = deviceControl.id
    override val name: String
        get() = deviceControl.name
    override val type: ThermostatControlType
        get() = ThermostatControlType.DEVICE_CONTROL
    override val payload: Any? = mapOf("uiid" to deviceControl.uiid)
}
