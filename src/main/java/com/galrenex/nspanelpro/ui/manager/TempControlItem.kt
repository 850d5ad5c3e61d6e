/*
 * Wraps a TempControl as a ControlItem. It takes id and name from it, always reports TEMP_CONTROL
 * with no payload, and its timestamp defaults to creation time.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.repository.thermostat.TempControl

/**
 * 温控控制项数据类
 */
data class TempControlItem(
    val tempControl: TempControl,
    override val timestamp: Long = System.currentTimeMillis()
) : ControlItem {
    override val id: String
        get() = tempControl.id
    
    override val name: String
        get() = tempControl.name
    
    override val type: ThermostatControlType
        get() = ThermostatControlType.TEMP_CONTROL
    
    override val payload: Any?
        get() = null
}
