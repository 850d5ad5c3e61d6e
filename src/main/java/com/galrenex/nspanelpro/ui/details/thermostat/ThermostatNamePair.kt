/*
 * Pairs a thermostat name with its optional id and keeps a null id unchanged.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

internal fun thermostatNameWithId(
    name: String,
    id: Int?
): Pair<String, Int?> {
    return name to id
}
