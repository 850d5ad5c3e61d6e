/*
 * Two transmit power modes with numeric values; fromValue returns null for any other number.
 */
package com.galrenex.zigbee

enum class TransmitPower(val value: Int) {
    Normal(9),
    TurboMode(20);

    companion object {
        fun fromValue(value: Int): TransmitPower? {
            return entries.find { it.value == value }
        }
    }
}
