/*
 * Builds a SpecialStatus by passing its three arguments straight to the constructor.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.model.WorkState

internal fun createSpecialStatus(
    pair: Pair<Boolean, Long>,
    state: WorkState,
    retryState: ThermostatSystemControlManager.RetryState
) = ThermostatSystemStatusManager.SpecialStatus(pair, state, retryState)
