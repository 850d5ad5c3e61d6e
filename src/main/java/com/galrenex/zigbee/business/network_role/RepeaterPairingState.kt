/*
 * In-memory snapshot of ongoing repeater pairing, held by RepeatRoleManager.currentPairingState.
 */
package com.galrenex.zigbee.business.network_role

data class RepeaterPairingState(
    val isPairing: Boolean,
    val countdown: Int?,
    val startTime: Long?
)
