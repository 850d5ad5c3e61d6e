/*
 * Builds the public app version text, "V " followed by the version, from the application context
 * and writes it into the given text view on the main thread.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.view.View
import android.widget.TextView

import com.galrenex.nspanelpro.utils.generateAppPublicVersion

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateAppPublicVersion(
    view: View,
    settingNormalItemEndDesc: TextView
) {
    // Returns without changing the view when it has no context or no application context.
    val context = view.context ?: return
    val applicationContext = context.applicationContext ?: return

    val updateText = "V ${generateAppPublicVersion(applicationContext)}"

    withContext(Dispatchers.Main) {
        settingNormalItemEndDesc.text = updateText
    }
}
