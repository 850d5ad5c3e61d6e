/*
 * Forwards a boost button click to the fragment as Boost mode.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.model.WorkMode

internal fun runBoostButtonClick(fragment: TRVFragment) =
    fragment.handleButtonClick(WorkMode.Boost)
