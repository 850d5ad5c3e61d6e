/*
 * Shows a warning toast saying the current version is already the latest, then closes the
 * activity.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R

fun showCurrentLatestVersion(activity: OtaStrongReminderActivity) {
    GlobalToasty.getInstance(activity)
        .showWarning(activity.getString(R.string.CURRENT_LATEST_VERSION))
    activity.finish()
}
