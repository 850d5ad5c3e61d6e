/*
 * Applies the result of an OTA check to the about screen: a null or failed result resets the
 * status and shows a failure toast, while success rechecks the status, confirms it, and may open a
 * reminder screen.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.content.Context

import com.galrenex.common.ota.OtaResponse
import com.galrenex.nspanelpro.ui.activity.ota.OtaStrongReminderActivity
import com.galrenex.nspanelpro.ui.common.GlobalToasty

import com.veltaFen.R

suspend fun handleOtaRefreshResult(
    res: Result<OtaResponse>?,
    fragment: AboutSettingFragment,
    context: Context
) {
    if (res == null || res.isFailure) {
        fragment.otaStatusFlow.value = AboutSettingFragment.OTAStatus.LastVersion()
        GlobalToasty.getInstance(context)
            .showNormalWithoutIcon(fragment.getString(R.string.OTA_CHECK_FAIL))
        return
    }
    fragment.checkOtaStatus()
    GlobalToasty.getInstance(context)
        .showNormalWithoutIcon(fragment.getString(R.string.OTA_CHECK_SUCCESS))
    res.getOrNull()?.let {
        // The chain is non-null when any of apk, rom or cube is set, so a response with only cube
        // still opens the reminder.
        if ((it.apk ?: it.rom ?: it.cube) != null) {
            OtaStrongReminderActivity.start(fragment.requireActivity(), it)
        }
    }
}
