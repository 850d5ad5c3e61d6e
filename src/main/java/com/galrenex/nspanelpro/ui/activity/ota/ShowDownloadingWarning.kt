/*
 * Shows a warning toast with the downloading tip; the activity stays open.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R

fun showDownloadingWarning(activity: OtaStrongReminderActivity) {
    GlobalToasty.getInstance(activity).showWarning(activity.getString(R.string.DOWNLOADING_TIP))
}
