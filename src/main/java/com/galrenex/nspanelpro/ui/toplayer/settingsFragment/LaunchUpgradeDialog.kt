/*
 * Suspending wrapper that opens the fragment's upgrade confirmation dialog.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

internal suspend fun launchUpgradeDialog(
    settingsFragment: AboutSettingFragment
) {
    settingsFragment.showUpgradeDialog()
}
