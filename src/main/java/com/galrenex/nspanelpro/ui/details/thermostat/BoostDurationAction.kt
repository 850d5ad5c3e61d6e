/*
 * Delegates boost duration handling to the fragment, suspending until it finishes.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

internal suspend fun runBoostDuration(fragment: TRVFragment) =
    fragment.handleBoostDuration()
