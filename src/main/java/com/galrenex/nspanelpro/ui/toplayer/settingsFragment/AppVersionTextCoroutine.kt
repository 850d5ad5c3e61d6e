/*
 * Shows the app's public version, prefixed with "V ", in a TextView of the about-settings
 * fragment.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.widget.TextView
import com.galrenex.nspanelpro.utils.generateAppPublicVersion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppVersionTextCoroutine(
    private val settingNormalItemEndDesc: TextView,
    private val fragment: AboutSettingFragment
) {
    suspend fun run() {
        // The version is computed on the IO dispatcher, and the TextView is then set on the
        // caller's dispatcher.
        withContext(Dispatchers.IO) {
            generateAppPublicVersion(fragment.requireContext())
        }.also {
            settingNormalItemEndDesc.text = "V $it"
        }
    }
}
