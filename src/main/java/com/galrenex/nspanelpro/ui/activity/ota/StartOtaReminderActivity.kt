/*
 * Starts whatever activity the given intent describes, using the supplied context.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import android.content.Context
import android.content.Intent

fun startOtaReminderActivity(context: Context, intent: Intent) {
    context.startActivity(intent)
}
