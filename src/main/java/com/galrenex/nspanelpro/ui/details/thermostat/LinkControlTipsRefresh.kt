/*
 * Asks the fragment to refresh its link tips, then returns Unit.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

internal fun refreshLinkControlTips(fragment: TRVFragment, mode: Int?, name: String?) =
    Unit.also { fragment.updateLinkControlTips(mode, name) }
