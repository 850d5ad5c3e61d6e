/*
 * Switches to the main thread before redrawing the update row, because status collectors call this
 * from Dispatchers.Default.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateOtaStatus(
    aboutSettingsFragment: AboutSettingFragment,
    status: AboutSettingFragment.OTAStatus
) {
    withContext(Dispatchers.Main) {
        aboutSettingsFragment.updateOTAUI(status)
    }
}
