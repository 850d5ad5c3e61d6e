/*
 * Names a group by id and name and holds a reassignable list of Devices entries.
 */
package com.galrenex.common.repository.energy

data class EnergyGroup (
    val id: String,
    val name: String,
    var devices: List<Devices>
)
