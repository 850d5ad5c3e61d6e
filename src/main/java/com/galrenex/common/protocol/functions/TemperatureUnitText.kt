/*
 * Maps each temperature unit to the symbol string shown with values.
 */
package com.galrenex.common.protocol.functions

enum class TemperatureUnitText(val value: String) {
    Celsius("℃"),
    Fahrenheit("℉");
}
