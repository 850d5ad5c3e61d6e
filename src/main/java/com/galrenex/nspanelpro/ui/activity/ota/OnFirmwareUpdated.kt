/*
 * Closes the reminder activity, then shows a success toast saying the firmware was updated.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R

fun onFirmwareUpdated(activity: OtaStrongReminderActivity) {
    activity.finish()
    GlobalToasty.getInstance(activity).showSuccess(activity.getString(R.string.FIRMWARE_UPDATED))
}
