package com.galrenex.nspanelpro.ui.details.electricity

private const val TAG = "ElectricityPowerTariffActivity"

/**
 * Missing keys and non-numeric values both yield the default; a Double like 2.9 truncates to 2.
 */
private fun Map<*, *>.getInt(key: String, default: Int = 0): Int {
    return (this[key] as? Number)?.toInt() ?: default
}

fun Map<*, *>.getMap(key: String): Map<*, *>? = this[key] as? Map<*, *>
