/*
 * Maps each OTA status of the reminder activity to the matching view setup call on that activity,
 * one branch per status.
 */
package com.galrenex.nspanelpro.ui.activity.ota

internal fun handleOtaStatus(
    activity: OtaStrongReminderActivity,
    otaStatus: OtaStrongReminderActivity.OtaStatus
) {
    when (otaStatus) {
        OtaStrongReminderActivity.OtaStatus.Idle -> activity.setupIdleViews()
        OtaStrongReminderActivity.OtaStatus.Downloading -> activity.setupDownloadingViews()
        OtaStrongReminderActivity.OtaStatus.Installing -> activity.setupInstallingViews()
    }
}
