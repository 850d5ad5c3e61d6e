/*
 * Shows an error toast with the generic failure message; the activity stays open.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R

fun showNormalFailedError(activity: OtaStrongReminderActivity) {
    GlobalToasty.getInstance(activity).showError(activity.getString(R.string.NORMAL_FAILED))
}
