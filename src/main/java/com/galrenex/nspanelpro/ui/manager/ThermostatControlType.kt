/*
 * Tags a ControlItem as either a temperature control or a device control.
 */
package com.galrenex.nspanelpro.ui.manager

/**
 * 温控控制类型
 */
enum class ThermostatControlType {
    TEMP_CONTROL,
    DEVICE_CONTROL
}
