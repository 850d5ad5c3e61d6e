/*
 * Shows a warning toast saying the device is updating; the activity stays open.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R

fun showDeviceUpdatingWarning(activity: OtaStrongReminderActivity) {
    GlobalToasty.getInstance(activity).showWarning(activity.getString(R.string.DEVICE_UPDATING))
}
