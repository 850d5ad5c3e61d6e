/*
 * A suspend invokable that writes the received string, unchanged, into the given TextView.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.widget.TextView

internal class NsProNameCoroutine(
    private val settingNormalItemEndDesc: TextView
) {
    suspend operator fun invoke(it: String) {
        settingNormalItemEndDesc.text = it
    }
}
